/*
 * Shows the live-cover layout; the screen has no behavior beyond displaying it.
 */
package com.galdazo.myapplication.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galdazo.myapplication.R;

public class SetLiveCover extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_live_cover);



    }

}
