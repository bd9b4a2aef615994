/*
 * Turns a list of course maps into rows of the my_foodprint_live_list_item layout. getView
 * inflates a row only when no recycled view is passed, and keeps its child views in a ViewHolder
 * stored as the view's tag. It then fills the three texts and shows or hides the badge image. The
 * thumbnail load waits until the image view has been laid out. Each map must hold non-null values
 * under thumbnail_path, isexpired, coursename, username and time, because every value is read with
 * toString().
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

public class ClickPlayCourseAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * The list is kept by reference. getCount returns its size, so an empty list shows no rows,
     * and the caller must call notifyDataSetChanged after changing it.
     */
    private List<Map<String, Object>> mdata;
    private Context context;

    public ClickPlayCourseAdapter(Context context, List<Map<String, Object>> data) {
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
            // The holder is created only here, so a recycled view must come from this adapter for
            // the cast in the else branch to work.
            view = layoutInflater.inflate(R.layout.my_foodprint_live_list_item, null);
            holder.foodprintVideoName = (TextView) view.findViewById(R.id.foodprint_live_course_name);
            holder.foodprintTeacherName = (TextView) view.findViewById(R.id.foodprint_live_teacher_name);
            holder.foodprintTime = (TextView) view.findViewById(R.id.foodprint_video_live_time);
            holder.foodprintImg = (ImageView) view.findViewById(R.id.foodprind_live_course_img);
            holder.foodprintIsExpired = (ImageView) view.findViewById(R.id.food_is_live_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag(); //从缓存中或取，
        }
        // Width and height are still 0 before layout, so the Picasso request is started from the
        // first global layout, when the view's measured size is known for resize. position is
        // final, so the listener reads this row's map even though it fires later.
        holder.foodprintImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.foodprintImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);//不加这个会导致无限地重复调用OnGlobalLayoutListener
                // The same drawable is used as placeholder and as error image, so a failed or slow
                // URL still fills the slot.
                Picasso.with(context)
                        .load(mdata.get(position).get("thumbnail_path").toString())
                        .placeholder(R.mipmap.demand_image)
                        .error(R.mipmap.demand_image)
                        .resize(holder.foodprintImg.getWidth(), holder.foodprintImg.getHeight())
                        .into(holder.foodprintImg);
                // Logs the size that was just passed to resize.
                Log.d("HEI", "适配器中获取到的   。。。高度是：" + holder.foodprintImg.getHeight() + "," + holder.foodprintImg.getWidth());
            }
        });

        // The expired badge is shown for "0" and hidden otherwise (rows are recycled).
        String expired = mdata.get(position).get("isexpired").toString();
        // The string comparison means a stored Integer 0 also matches, since its toString() is
        // "0".
        if ("0".equals(expired)) {
            holder.foodprintIsExpired.setVisibility(View.VISIBLE);

        } else {
            holder.foodprintIsExpired.setVisibility(View.GONE);
        }
        // These texts are set on every bind, so a recycled row never keeps the previous row's
        // values.
        holder.foodprintVideoName.setText(mdata.get(position).get("coursename").toString());
        holder.foodprintTeacherName.setText(mdata.get(position).get("username").toString());
        holder.foodprintTime.setText(mdata.get(position).get("time").toString());

        return view;
    }

    public final class ViewHolder {
        public ImageView foodprintImg;
        public TextView foodprintVideoName;
        public TextView foodprintTeacherName;
        public TextView foodprintTime;
        public ImageView foodprintIsExpired;
    }

}
