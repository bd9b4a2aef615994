/*
 * Shows course maps as rows of the courselist layout, in the same way as the list adapter with the
 * same row layout. The data list is not passed to the constructor and comes only from setDatas.
 * getView reuses or inflates a row, keeps its views in a tagged ViewHolder, starts a rounded 40 by
 * 40 avatar load and a plain cover load through Picasso, and sets seven texts. Every key read must
 * map to a non-null value, because each is turned into text with toString().
 */
package com.galdazo.myapplication.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Map;

public class CourselistadapterTest extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Stays null until setDatas runs. getCount dereferences it, so setDatas must be called before
     * the adapter is attached to a list view.
     */
    private List<Map<String, Object>> mdata;
    private Context context;

    public CourselistadapterTest(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        Log.d("ADAPTER", "adapter中的数据是：" + mdata);
    }

    /**
     * Replaces only the reference, so notifyDataSetChanged must follow for the list to redraw with
     * the new rows.
     */
    public void setDatas(List<Map<String, Object>> datas) {
        this.mdata = datas;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) { //判断是否加载过
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.courselist, null);
            holder.head_por = (ImageView) view.findViewById(R.id.head_por);
            holder.speak_name = (TextView) view.findViewById(R.id.speak_name);
            holder.upload_time = (TextView) view.findViewById(R.id.upload_time);
            holder.course_type = (TextView) view.findViewById(R.id.course_type);
            holder.course_name = (TextView) view.findViewById(R.id.course_name);
            holder.course_star = (TextView) view.findViewById(R.id.course_star);
            holder.people_number = (TextView) view.findViewById(R.id.people_number);
            holder.course_time = (TextView) view.findViewById(R.id.course_time);

            holder.course_img = (ImageView) view.findViewById(R.id.course_img);
            // The view was just inflated and not yet measured, so its width here is 0.
            Log.d("HEI", "适配器中获取到的   。。。高度是22：" + holder.course_img.getWidth());

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag(); //从缓存中或取，
        }

        // Picasso scales the avatar to 40x40 and crops the center before this transformation swaps
        // in the rounded bitmap. The source is recycled only when getRoundBitmap returned a
        // bitmap.
        Picasso.with(context).load(mdata.get(i).get("head_por").toString()).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap output = BitmapUtil.getRoundBitmap(source);
                if (output != null) {
                    source.recycle();
                }
                return output;
            }

            @Override
            public String key() {
                // This string goes into Picasso's memory-cache key for the transformed result.
                return "square()";
            }
        }).resize(40, 40).centerCrop().into(holder.head_por);

        // The cover is loaded without resize or transformation.
        Picasso.with(context).load(mdata.get(i).get("course_img").toString()).into(holder.course_img);

        ViewTreeObserver vto2 = holder.course_img.getViewTreeObserver();

        // This listener only logs the laid-out size of the cover, once per bind, and then removes
        // itself.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.course_img.getViewTreeObserver().removeGlobalOnLayoutListener(this);//不加这个会导致无限地重复调用OnGlobalLayoutListener
                Log.d("HEI", "适配器中获取到的   。。。高度是：" + holder.course_img.getHeight() + "," + holder.course_img.getWidth());
            }
        });
        // The texts are reassigned on every bind, so recycled rows never keep the values of
        // another row.
        holder.speak_name.setText(mdata.get(i).get("speak_name").toString());
        holder.upload_time.setText(mdata.get(i).get("upload_time").toString());
        holder.course_type.setText(mdata.get(i).get("course_type").toString());
        holder.course_name.setText(mdata.get(i).get("course_name").toString());
        holder.course_star.setText(mdata.get(i).get("course_star").toString());
        holder.people_number.setText(mdata.get(i).get("people_number").toString());
        holder.course_time.setText(mdata.get(i).get("course_time").toString());

        return view;
    }

    public final class ViewHolder {

        public ImageView head_por;
        public TextView speak_name;
        public TextView upload_time;
        public TextView course_type;
        public TextView course_name;
        public TextView course_star;
        public TextView people_number;
        public TextView course_time;
        public ImageView course_img;
    }

}
