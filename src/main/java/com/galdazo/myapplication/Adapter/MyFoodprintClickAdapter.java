/*
 * Feeds a list of watched course videos into a ListView, one row per map in the supplied list.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * refills those views on every call. The thumbnail is loaded through Picasso, and the category,
 * time, name and deleted-state texts are read from fixed map keys.
 */
package com.galdazo.myapplication.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.myapplication.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/*
* 我的足迹页面
*
*
*   */


public class MyFoodprintClickAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and reused by getView to inflate each new row.
     */
    private LayoutInflater layoutInflater;// 控制
    /**
     * Backing rows; each map must hold thumbnailpath, isnice, time, videoname and status, because
     * getView calls toString on each of them.
     */
    private List<Map<String, Object>> mdata;
    private Context context;

    /**
     * 适配器构造方法
     *
     * @param context 上下文
     * @param data    数据
     */
    public MyFoodprintClickAdapter(Context context, List<Map<String, Object>> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mdata = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the list size directly, so a change to the list shows only after
        // the list view is told to refresh.
        return mdata.size();
    }

    public Object getItem(int position) {
        // Returns null for every position, so callers cannot get a row's map through the adapter.
        return null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * 重写页面
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means there is no recycled row, so a layout is inflated and its
        // children are looked up once; recycled rows reuse the holder saved in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.my_footprint_listview_item, null);//加载布局
            viewHolder.colectCategry = (TextView) convertView.findViewById(R.id.my_colect_categry);
            viewHolder.colectTime = (TextView) convertView.findViewById(R.id.my_colect_time);
            viewHolder.colectName = (TextView) convertView.findViewById(R.id.my_colect_course_name);
            viewHolder.colectImg = (ImageView) convertView.findViewById(R.id.my_colect_course_img);
            viewHolder.deltext = (TextView) convertView.findViewById(R.id.del_myfoot);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * 对页面内控件赋值
         */

        Picasso.with(context)//加载图片用Picasso
                .load(mdata.get(position).get("thumbnailpath").toString())//获得图片路径
                .into(viewHolder.colectImg);

        // A final copy is needed so the anonymous listener below can refer to the holder.
        final ViewHolder holder = viewHolder;
        holder.colectImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first layout pass, so each registration runs
                // only once.
                holder.colectImg.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            }

        });


        // isnice is parsed as an index into the three labels and must be 0, 1 or 2; for example
        // "1" shows the second label, 精品课.
        viewHolder.colectCategry.setText(new String[]{"公开课", "精品课", "微课"}[Integer.parseInt(mdata.get(position).get("isnice").toString())]);
        viewHolder.colectTime.setText(mdata.get(position).get("time").toString());
        viewHolder.colectName.setText(mdata.get(position).get("videoname").toString());//课程名字
        Log.d("delfoot",mdata.get(position).get("status").toString());
        // Status "0" marks the video as deleted; the else branch clears the text so a recycled row
        // does not keep the previous row's label.
        if(mdata.get(position).get("status").toString().equals("0")){
            viewHolder.deltext.setText("此视频已删除");
        }else{
            viewHolder.deltext.setText("");
        }

        return convertView;

    }

    /**
     * Holds the row's views so getView avoids repeated findViewById calls on recycled rows.
     */
    public final class ViewHolder {

        //用于TextView内容的更新


        public TextView colectCategry;
        public TextView colectTime;
        public TextView colectName;
        public TextView deltext;
        public ImageView colectImg;
    }


}
