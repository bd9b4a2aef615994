/*
 * Shows the profile of the logged-in user: name, account, role and avatar. All of it is read once
 * in onCreate from the user record that ResultDB returns, and the screen does not refresh while it
 * is open.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.myapplication.Bean.Users;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.squareup.picasso.Picasso;

/***
 * 个人资料
 * 登录时保存在数据库中的用户信息：头像、姓名、账号、身份
 */
public class ActivityMyData extends Activity {
    private ImageView mUserIcon;
    private TextView mUserName, mUserNumber, mUserIdentity;
    private Button mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        MzxActivityCollector.addActivity(ActivityMyData.this);

        mBack = (Button) findViewById(R.id.btn_back_my_data);
        mUserIcon = (ImageView) findViewById(R.id.iv_my_data_icon);
        mUserName = (TextView) findViewById(R.id.tv_my_data_name);
        mUserNumber = (TextView) findViewById(R.id.tv_my_data_number);
        mUserIdentity = (TextView) findViewById(R.id.tv_my_data_identity);

        // Read synchronously on the main thread, before any text is set.
        Users users = ResultDB.getInstance(this).getUser();
        LogUtils.d("MYDATA", "用户：" + users.getUsername() + "," + users.getAvatar_path());
        mUserName.setText("姓名：" + users.getUsername());
        mUserNumber.setText("账号：" + users.getUsernumber());
        mUserIdentity.setText("身份：" + users.getIdentity());
        // The same mipmap is shown while the avatar loads and when loading fails. A successful
        // load is scaled to 80 by 80 pixels and centre-cropped.
        Picasso.with(this).load(users.getAvatar_path())
                .placeholder(R.mipmap.btm_but_lmine_up)
                .error(R.mipmap.btm_but_lmine_up)
                .resize(80, 80)
                .centerCrop()
                .into(mUserIcon);

        // Back only finishes this screen.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
