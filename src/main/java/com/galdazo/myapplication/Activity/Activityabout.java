/*
 * Shows a static about page whose only behaviour is a back button that finishes the screen.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.MzxActivityCollector;

/***
 * 关于
 */
public class Activityabout extends Activity {
    private Button mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Registered with MzxActivityCollector right after the layout is set, as the other screens
        // do.
        MzxActivityCollector.addActivity(Activityabout.this);
        mBack = (Button) findViewById(R.id.btn_back_about);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
