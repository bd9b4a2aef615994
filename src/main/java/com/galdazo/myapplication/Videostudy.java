/*
 * Builds a video screen: onCreate reads the video id and address from the launching Intent, starts
 * the player and fills a three-page ViewPager. Each tab label selects its page on click, and a
 * page-change listener recolors the labels, so tabs and swipes stay in step. The video id is kept
 * in a static field so other classes can read it, and RefreshCoomment lets any code holding a
 * Context send the ACTION broadcast without a reference to this screen. onConfigurationChanged
 * switches between a full-screen landscape player and the portrait layout, using the player height
 * read in onCreate.
 */
package com.galdazo.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.VideoJjMediaContoller;

import com.galdazo.myapplication.Adapter.FragmentAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.galdazo.vedio.Fragmentcomment;
import com.galdazo.vedio.Fragmentdetail;
import com.galdazo.vedio.Fragmentexcerpt;

import java.util.ArrayList;
import java.util.List;

/*
* 点播页面
* 上面是播放器（R.id.video，节选页通过 getActivity().findViewById 找到它），
* 下面是 详情 / 评论 / 节选 三个页签。
* 传入：Const.VIDEOID（视频id），"path"（视频地址，打开时就播放）
* */

public class Videostudy extends AppCompatActivity {
    //评论广播，Fragmentcomment 收到后重新加载评论
    private final static String ACTION = "com.itc.test.SENDBROADCAST";
    //正在播放的语音评论地址（VoicePlayClickListener 读写）
    public String playMsgId;
    //当前视频的id（录音按钮 AudioRecordButton 创建时读取）
    public static String mVidioId;

    private JjVideoView mVideoView;
    private int videoHeight;//竖屏时播放器的高度
    private LinearLayout mTab;
    private ViewPager mPageVp;
    private TextView mTabDetail, mTabComment, mTabExcerpt;
    /**
     * Order matters: the fragment at index i is page i, and page i is the one the matching tab's
     * click selects and recolors below.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    //通知评论页刷新
    public static void RefreshCoomment(Context context) {
        // The Intent carries no extras, so receivers only learn that comments changed, not which
        // video they belong to.
        Intent intent = new Intent(ACTION);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 评论页的录音键在布局加载时就读取 mVidioId，所以要先赋值
        mVidioId = getIntent().getStringExtra(Const.VIDEOID);
        setContentView(R.layout.activity_videostudy);
        // Registering lets MzxActivityCollector.finishAll close this screen along with the rest.
        MzxActivityCollector.addActivity(this);

        mVideoView = (JjVideoView) findViewById(R.id.video);
        // Read once, before any orientation change, so portrait can restore it; if the layout
        // gives a constant such as wrap_content, that constant is what gets restored.
        videoHeight = mVideoView.getLayoutParams().height;
        mVideoView.setMediaController(new VideoJjMediaContoller(this, true));//控制条
        mVideoView.setResourceVideo(getIntent().getStringExtra("path"));//视频地址

        mTab = (LinearLayout) findViewById(R.id.ll_videostudy_tab);
        mTabDetail = (TextView) findViewById(R.id.tv_videostudy_detail);
        mTabComment = (TextView) findViewById(R.id.tv_videostudy_comment);
        mTabExcerpt = (TextView) findViewById(R.id.tv_videostudy_excerpt);
        mPageVp = (ViewPager) findViewById(R.id.vp_videostudy);

        // Detail and comment pages get the video id; the excerpt page is built with no arguments.
        mFragmentList.add(Fragmentdetail.newInstance(mVidioId));
        mFragmentList.add(Fragmentcomment.newInstance(mVidioId));
        mFragmentList.add(new Fragmentexcerpt());
        // 三个页面都保留：评论页的广播接收器要到 onDestroy 才注销
        mPageVp.setOffscreenPageLimit(2);
        mPageVp.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragmentList));
        // The page-change listener is attached after this call, so no onPageSelected runs for page
        // 0 here and the first tab's color is not set by this code.
        mPageVp.setCurrentItem(0);
        mPageVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // All three tabs go black first, then only the selected one turns blue; any
                // position outside 0 to 2 leaves all three black.
                mTabDetail.setTextColor(Color.BLACK);
                mTabComment.setTextColor(Color.BLACK);
                mTabExcerpt.setTextColor(Color.BLACK);
                switch (position) {
                    case 0:
                        mTabDetail.setTextColor(getResources().getColor(R.color.bluetheme));
                        break;
                    case 1:
                        mTabComment.setTextColor(getResources().getColor(R.color.bluetheme));
                        break;
                    case 2:
                        mTabExcerpt.setTextColor(getResources().getColor(R.color.bluetheme));
                        break;
                }
            }
        });
        mTabDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(0);
            }
        });
        mTabComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(1);
            }
        });
        mTabExcerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(2);
            }
        });
    }

    /**
     * 横屏时播放器全屏，页签隐藏；竖屏时恢复
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same LayoutParams object is changed in place, and setLayoutParams at the end makes
        // the player lay out again with the new height.
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTab.setVisibility(View.GONE);
            mPageVp.setVisibility(View.GONE);
            // With the tab row and pager set GONE, a MATCH_PARENT height lets the player take the
            // space they leave.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTab.setVisibility(View.VISIBLE);
            mPageVp.setVisibility(View.VISIBLE);
            // Restores the portrait height read in onCreate.
            lp.height = videoHeight;
        }
        mVideoView.setLayoutParams(lp);
    }
}
