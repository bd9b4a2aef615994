/*
 * Lets the user pick a course type. The screen preselects the button that matches the incoming
 * "information" extra. A new choice returns its label under "information" with result code 3, 4 or
 * 5 and closes the screen; the back control closes it without setting a result.
 */
package com.galdazo.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galdazo.myapplication.R;

public class Setinformation extends AppCompatActivity {
    private RelativeLayout back;
    private RadioButton radio_weike;
    private RadioButton radio_gongkai;
    private RadioButton radio_jingpin;
    private RadioGroup radioGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setinformation);
        // Preselection runs in initview before the change listener is attached, so it does not
        // send a result or close the screen.
        initview();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only a change of selection fires this listener, so tapping the button that is already
        // checked returns nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_weike:
                        radio_weike.setChecked(true);
                        Intent intent = new Intent();
                        intent.putExtra("information","微课");
                        // The result code tells the caller which type was chosen; for example,
                        // picking the second button returns code 4 with its label.
                        setResult(3,intent);
                        finish();
                        break;
                    case R.id.btn_gongkai:
                        radio_gongkai.setChecked(true);
                        Intent intent1 = new Intent();
                        intent1.putExtra("information","公开课");
                        setResult(4,intent1);
                        finish();
                        break;
                    case R.id.btn_jingpin:
                        radio_jingpin.setChecked(true);
                        Intent intent2 = new Intent();
                        intent2.putExtra("information","精品课");
                        setResult(5,intent2);
                        finish();
                        break;
                }
            }
        });
    }

    private void initview() {
        back = (RelativeLayout) findViewById(R.id.information_back);
        radioGroup = (RadioGroup) findViewById(R.id.radio_information);
        radio_weike = (RadioButton) findViewById(R.id.btn_weike);
        radio_gongkai = (RadioButton) findViewById(R.id.btn_gongkai);
        radio_jingpin = (RadioButton) findViewById(R.id.btn_jingpin);
        Intent intent = getIntent();
        // The caller must supply this extra. Any value other than the first two labels checks the
        // third button.
        String settype = intent.getStringExtra("information");
        if (settype.equals("微课")){
            radio_weike.setChecked(true);
        }else if (settype.equals("公开课")){
            radio_gongkai.setChecked(true);
        }else{
            radio_jingpin.setChecked(true);
        }

    }
}
