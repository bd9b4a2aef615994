/*
 * Builds the study tab from a slideshow and a category image, all wired once in onCreateView. The
 * slideshow gets six image URIs, three remote and three from the assets folder, in display order.
 * Tapping the category image opens ActivityPublicCourseTest with a plain explicit intent that
 * carries no extras.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdazo.myapplication.Activity.ActivityPublicCourseTest;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.View.SlideShowView;

import java.util.ArrayList;
import java.util.List;

public class FragmentStudyOne extends Fragment {
    private SlideShowView slideShowView;
    private ImageView ivClassCatorgry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentstudy_one, container, false);
        //视频分类
        ivClassCatorgry = (ImageView) view.findViewById(R.id.iv_class_catorgry);
        //轮播
        slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);
        //轮播
        List<String> imageUris = new ArrayList<>();
        // 前三个为网络图片，后三个为本地assets目录下的图片。
		// 如果是网络图片，图片链接应以http://开头；
		// 如果是本地图片，链接应以assets://开头，assets目录下存在该图片的名称。
        imageUris.add("http://e.hiphotos.baidu.com/image/pic/item/d6ca7bcb0a46f21ffac59520f4246b600d33aed4.jpg");
        imageUris.add("http://a.hiphotos.baidu.com/image/pic/item/ac345982b2b7d0a2549f27eac9ef76094b369a76.jpg");
        imageUris.add("http://b.hiphotos.baidu.com/image/pic/item/d52a2834349b033b12e5c3c317ce36d3d539bdbd.jpg");
        imageUris.add("assets://one.jpg");
        imageUris.add("assets://two.jpg");
        imageUris.add("assets://three.jpg");
		// 设置要显示的图片链接地址集合
        slideShowView.setImageUris(imageUris);
        ivClassCatorgry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity supplies the context; it is non-null while the view is attached and
                // can receive clicks.
                startActivity(new Intent(getActivity(), ActivityPublicCourseTest.class));
            }
        });
        return view;
    }
}
