/*
 * Lists saved courses as rows of the my_colect_list layout. getView reuses a recycled row's tagged
 * ViewHolder or inflates a new one, then loads the cover from thumbnailpath with Picasso and sets
 * the category, time and videoname texts. The category comes from Integer.parseInt on isnice,
 * which is used as an index into three labels, so "2" picks the third. A non-numeric value throws
 * NumberFormatException and a value outside 0 to 2 throws ArrayIndexOutOfBoundsException. Every
 * key read must map to a non-null value.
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

public class MyColectCourseAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Kept by reference from the constructor; getCount returns its size, so an empty list shows no
     * rows.
     */
    private List<Map<String, Object>> mdata;
    private Context context;

    public MyColectCourseAdapter(Context context, List<Map<String, Object>> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mdata = data;
        this.context = context;
        Log.d("ADAPTER", "adapter中的数据是：" + mdata);
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) { //判断是否加载过
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.my_colect_list, null);
            holder.colectCategry = (TextView) view.findViewById(R.id.my_colect_categry);
            holder.colectTime = (TextView) view.findViewById(R.id.my_colect_time);
            holder.colectName = (TextView) view.findViewById(R.id.my_colect_course_name);
            holder.colectImg = (ImageView) view.findViewById(R.id.my_colect_course_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag(); //从缓存中或取，
        }

        // The cover is loaded at its decoded size, with no resize.
        Picasso.with(context).load(mdata.get(position).get("thumbnailpath").toString()).into(holder.colectImg);
        // This listener only logs the laid-out size of the cover, once, and then removes itself.
        holder.colectImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.colectImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);//不加这个会导致无限地重复调用OnGlobalLayoutListener
                Log.d("HEI", "适配器中获取到的   。。。高度是：" + holder.colectImg.getHeight() + "," + holder.colectImg.getWidth());
            }
        });
        // isnice 0/1/2 shown as HomeClassListAdapter shows it
        holder.colectCategry.setText(new String[]{"公开课", "精品课", "微课"}[Integer.parseInt(mdata.get(position).get("isnice").toString())]);
        // Time and name are reset on every bind, so recycled rows show the current map's values.
        holder.colectTime.setText(mdata.get(position).get("time").toString());
        holder.colectName.setText(mdata.get(position).get("videoname").toString());

        return view;
    }

    public final class ViewHolder {
        public TextView colectCategry;
        public TextView colectTime;
        public TextView colectName;
        public ImageView colectImg;
    }

}
