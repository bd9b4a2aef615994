/*
 * Lets the user pick a privacy setting. The screen preselects a button from the incoming "public"
 * extra. A new choice returns its label under "privacy" with result code 1 or 2 and closes the
 * screen; the back control closes it without a result.
 */
package com.galdazo.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galdazo.myapplication.R;

public class Setprivacy extends AppCompatActivity {
    private RadioButton RadioButton_public;
    private RadioButton RadioButton_private;
    private RadioGroup radioGroup;
    private RelativeLayout back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setprivacy);
        // The preselection in initview runs before the listener below is attached, so it does not
        // trigger a result.
        initview();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.btn_public:
                        Intent intent = new Intent();
                        intent.putExtra("privacy","公开");
                        // Result code 1 means public and 2 means private, and the label is sent
                        // alongside it under "privacy".
                        setResult(1,intent);
                        finish();
                        break;

                    case R.id.btn_private:
                        Intent intent2 = new Intent();
                        intent2.putExtra("privacy","私有");
                        setResult(2,intent2);
                        finish();
                        break;
                }
            }
        });
    }

    private void initview() {
        RadioButton_public = (RadioButton) findViewById(R.id.btn_public);
        RadioButton_private = (RadioButton) findViewById(R.id.btn_private);
        radioGroup = (RadioGroup) findViewById(R.id.radio_privacy);
        back = (RelativeLayout) findViewById(R.id.privacy_back);
        Intent intent3 = getIntent();
        // The input is read under "public", not "privacy", and the caller must supply it. Any
        // value other than the public label checks the private button.
        String settype = intent3.getStringExtra("public");
        Log.d("heiehei", intent3.getStringExtra("public"));
        if (settype.equals("公开")){
            RadioButton_public.setChecked(true);
        }else {
            RadioButton_private.setChecked(true);
        }
    }
}
