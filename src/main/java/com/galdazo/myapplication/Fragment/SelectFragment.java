/*
 * Shows a panel of category tags placed at given screen coordinates, and each tag opens the course
 * list for its category. newInstance packs the position, two parallel lists (ids and names), a
 * title and a flag into the fragment arguments, and onCreateView reads them back. The inflated
 * root is moved to the position through its margins. One TextView per index pair goes into the
 * flow layout. Each tag's click listener starts ActivityPublicCourseTestJupFromSearch with the
 * shared title and flag plus that tag's own id.
 */
package com.galdazo.myapplication.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdazo.myapplication.Activity.ActivityPublicCourseTestJupFromSearch;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.View.MengZhiXingFlowLayout;

import java.util.ArrayList;

/*
* 二级标签（科目）选择面板
* 显示在“全部课程”下面，listName 是标签名，listId 是对应的分类id（同一下标）。
* 点击标签后打开该分类的课程列表 ActivityPublicCourseTestJupFromSearch。
* */

public class SelectFragment extends Fragment {
    public static SelectFragment newInstance(int[] location, ArrayList<String> listId, ArrayList<String> listName, String categoryTitle, String isnice) {
        // 列表是页面里的同一个对象，分类请求返回后里面才有数据；Bundle 保存的是引用，显示时再读
        Bundle args = new Bundle();
        args.putIntArray("location", location);
        args.putStringArrayList("listId", listId);
        args.putStringArrayList("listName", listName);
        args.putString(Const.VIDEOTITLE, categoryTitle);
        args.putString(Const.ISNICE, isnice);
        SelectFragment fragment = new SelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        //“全部课程”左上角坐标，面板从这里开始显示
        int[] location = bundle.getIntArray("location");
        ArrayList<String> listId = bundle.getStringArrayList("listId");
        ArrayList<String> listName = bundle.getStringArrayList("listName");
        final String categoryTitle = bundle.getString(Const.VIDEOTITLE);
        final String isnice = bundle.getString(Const.ISNICE);
        View view = inflater.inflate(R.layout.fragment_select_subject, container, false);
        // getLayoutParams is non-null here only because container is passed to inflate; the params
        // come from that container, so the cast needs it to produce margin params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // location[0] becomes the left offset and location[1] the top offset, so the panel's
        // corner lands on that point.
        params.leftMargin = location[0];
        params.topMargin = location[1];
        MengZhiXingFlowLayout flowLayout = (MengZhiXingFlowLayout) view.findViewById(R.id.flowlayout_select_subject);
        // One params object is shared by every tag, so a later change to it would change the
        // margins of all of them at once.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 15;
        lp.rightMargin = 20;
        lp.topMargin = 20;
        lp.bottomMargin = 20;
        // Pairs are matched by index and extra entries are dropped: 5 ids with 4 names give 4
        // tags, and an empty list gives an empty panel.
        int size = Math.min(listId.size(), listName.size());
        for (int i = 0; i < size; i++) {
            // Copied into a final local on each pass, so every listener opens its own category and
            // not the last one.
            final String searchId = listId.get(i);
            TextView tag = new TextView(getActivity());
            tag.setText(listName.get(i));
            tag.setTextColor(Color.BLACK);
            tag.setBackgroundResource(R.drawable.textview_bg);
            tag.setPadding(32, 10, 32, 10);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityPublicCourseTestJupFromSearch.class);
                    intent.putExtra(Const.VIDEOTITLE, categoryTitle);
                    intent.putExtra(Const.ISNICE, isnice);
                    intent.putExtra("searchId", searchId);
                    startActivity(intent);
                }
            });
            flowLayout.addView(tag, lp);
        }
        return view;
    }
}
