/*
 * Login screen. getServerIp turns the typed address into a base URL. The login button posts the
 * credentials through RequestLogin, and the tourist button skips the server. Both paths store the
 * address, user id and role flags through Const, add the address to ResultDB's history and then
 * call openFirstpage. A login answer is a JSON array whose first element becomes a Users record,
 * which is saved before the next screen opens.
 */
package com.galdazo.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Bean.Users;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 * 服务器地址（以前用过的地址可选）、账号、密码；或者以游客身份进入。
 */
public class Login extends Activity {
    private AutoCompleteTextView mServerIp;
    private EditText mAccount, mPassword;
    private Button mLogin, mTourist;
    private ResultDB resultDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        resultDB = ResultDB.getInstance(this);
        if (getIntent().getBooleanExtra("isTouristBack", false)) {
            // 游客从首页过来登录：先关掉旧的首页。Firstpage.onDestroy 会清除登录信息，
            // 所以它要在新的登录信息保存之前就结束，登录成功后再打开新的首页。
            MzxActivityCollector.finishAll();
        }
        mServerIp = (AutoCompleteTextView) findViewById(R.id.actv_login_ip);
        mAccount = (EditText) findViewById(R.id.et_login_account);
        mPassword = (EditText) findViewById(R.id.et_login_password);
        mLogin = (Button) findViewById(R.id.btn_login);
        mTourist = (Button) findViewById(R.id.btn_tourist_login);

        //上次用的服务器地址（在设置候选列表之前填入，免得一打开就弹出列表）
        mServerIp.setText(Const.getServerIp(this));
        //以前登录过的服务器地址
        mServerIp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, resultDB.getIp()));
        // Shows the list of past addresses on a plain tap; normally AutoCompleteTextView waits for
        // typed characters first.
        mServerIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServerIp.showDropDown();
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = getServerIp();
                // The account is trimmed but the password is not, so spaces inside or around the
                // password are sent as typed.
                String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString();
                if (ip.isEmpty() || account.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "服务器地址、账号和密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestLogin(ip, account, password);
            }
        });

        mTourist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = getServerIp();
                if (ip.isEmpty()) {
                    Toast.makeText(Login.this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tourist mode clears the user id and both role flags so nothing from an earlier
                // login is left behind.
                Const.setServerIp(Login.this, ip);
                resultDB.saveIP(ip);
                Const.setUseId(Login.this, "");
                Const.setTeccher(Login.this, false);
                Const.setAdmin(Login.this, false);
                Const.setTouristLogin(Login.this, true);
                openFirstpage();
            }
        });
    }

    /**
     * 输入的服务器地址，例如 127.0.0.1:8080 变成 http://127.0.0.1:8080（没有结尾的 /）
     */
    private String getServerIp() {
        String ip = mServerIp.getText().toString().trim();
        if (ip.isEmpty()) {
            return ip;
        }
        if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
            ip = "http://" + ip;
        }
        if (ip.endsWith("/")) {
            ip = ip.substring(0, ip.length() - 1);
        }
        return ip;
    }

    /**
     * 请求登录，返回 [{id, avatar_path, username, usernumber, identity, password}]，账号或密码错误时为 []
     */
    private void RequestLogin(final String ip, final String account, final String password) {
        // The path is appended directly, which works because getServerIp removed the trailing
        // slash.
        StringRequest request = new StringRequest(Request.Method.POST, ip + "/manage.php/rpc/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("LOGIN", "登录返回：" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array is how the server reports a wrong account or password.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(Login.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first element is read; any others are ignored.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Users users = new Users();
                    users.setId(jsonObject.getString("id"));
                    users.setAvatar_path(ip + jsonObject.getString("avatar_path"));
                    users.setUsername(jsonObject.getString("username"));
                    users.setUsernumber(jsonObject.getString("usernumber"));
                    users.setIdentity(jsonObject.getString("identity"));
                    users.setPassword(jsonObject.getString("password"));

                    // The address is saved only after a valid answer, so a failed attempt keeps
                    // the previously stored address.
                    Const.setServerIp(Login.this, ip);
                    resultDB.saveIP(ip);
                    Const.setUseId(Login.this, users.getId());
                    Const.setTouristLogin(Login.this, false);
                    //身份：超级管理员、前台管理员为管理员，教师可以上传视频
                    String identity = users.getIdentity();
                    // The admin and teacher flags are set from one identity string, so a user gets
                    // at most one of them.
                    Const.setAdmin(Login.this, "超级管理员".equals(identity) || "前台管理员".equals(identity));
                    Const.setTeccher(Login.this, "教师".equals(identity));
                    //“我”页面用保存的账号密码刷新用户信息
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Login.this).edit();
                    editor.putString("accountaboutme", account);
                    editor.putString("passwordaboutme", password);
                    // commit writes at once, so the saved values exist before Firstpage starts.
                    editor.commit();
                    resultDB.saveUsers(users, users.getId());
                    openFirstpage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers every Volley failure, including timeouts and HTTP error codes, with the
                // same message.
                Toast.makeText(Login.this, "连接服务器失败，请检查服务器地址", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("usernumber", account);
                map.put("password", password);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    private void openFirstpage() {
        startActivity(new Intent(Login.this, Firstpage.class));
        // Finishing removes the login screen, so Back from the first page does not return here.
        finish();
    }
}
