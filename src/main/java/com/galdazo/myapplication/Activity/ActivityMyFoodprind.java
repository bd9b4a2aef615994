/*
 * Hosts two footprint fragments in the my_foodprind container and swaps between them when the
 * radio-group selection changes. MyFoodprintClick is shown first. Each fragment instance is kept
 * in a field once created, so switching back reuses the same object rather than building a new
 * one. Every switch is a replace transaction that is committed immediately.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.galdazo.myapplication.Fragment.MyFoodprintClick;
import com.galdazo.myapplication.Fragment.MyFoodprintLiveFragment;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.MzxActivityCollector;

/***
 * 我的足迹(包括点播)
 */
public class ActivityMyFoodprind extends Activity {
    private ImageButton mBack;

    private RadioGroup radioGroup;
    private MyFoodprintLiveFragment myFoodprintLiveFragment;
    /**
     * Created during onCreate and reused for every later selection of my_colect_dianbo.
     */
    private MyFoodprintClick myFoodprintClickFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_foodprind);
        MzxActivityCollector.addActivity(ActivityMyFoodprind.this);


        mBack = (ImageButton) findViewById(R.id.btn_back_wodezuji);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The MyFoodprintClick fragment is attached at once, before any radio event, so the
        // container is not empty when the screen opens.
        if (myFoodprintClickFragment == null) {
            myFoodprintClickFragment = new MyFoodprintClick();
        }
        getFragmentManager().beginTransaction().replace(R.id.my_foodprind, myFoodprintClickFragment).commit();

        radioGroup = (RadioGroup) findViewById(R.id.my_colect_radio_video);
        //点击直播点播操作
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The my_colect_dianbo id maps to MyFoodprintClick and the my_colect_live id maps
                // to MyFoodprintLiveFragment. replace detaches whichever fragment currently fills
                // the container.
                switch (checkedId) {
                    //点播
                    case R.id.my_colect_dianbo:
                        getFragmentManager().beginTransaction().replace(R.id.my_foodprind, myFoodprintClickFragment).commit();
                        break;
                    //直播
                    case R.id.my_colect_live:
                        // Built lazily the first time my_colect_live is checked.
                        if (myFoodprintLiveFragment == null) {
                            myFoodprintLiveFragment = new MyFoodprintLiveFragment();
                        }
                        getFragmentManager().beginTransaction().replace(R.id.my_foodprind, myFoodprintLiveFragment).commit();

                        break;
                    default:
                        break;
                }

            }
        });
    }
}
