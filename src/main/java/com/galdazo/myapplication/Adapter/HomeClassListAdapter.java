/*
 * Fills home_class_list rows from course maps supplied through setDatas, because the constructor
 * takes no data. getView reuses a recycled row through its tagged ViewHolder, or inflates one. It
 * loads a rounded 40 by 40 teacher avatar from avatar_path and a cover from thumbnailpath with
 * Picasso. It sets the username, videoname, NAME and clicks texts, and picks a label from isnice.
 * Every key read must map to a non-null value, since each value is turned into text with
 * toString().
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

public class HomeClassListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Null until setDatas runs, and getCount dereferences it, so setDatas must be called before
     * the list asks for a count.
     */
    private List<Map<String, Object>> mdata;
    private Context context;

    public HomeClassListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        Log.d("ADAPTER", "adapter中的数据是：" + mdata);
    }

    /**
     * 适配新数据
     */

    public void setDatas(List<Map<String, Object>> datas) {
        // Only the reference is swapped; the caller calls notifyDataSetChanged so the list
        // redraws.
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
            view = layoutInflater.inflate(R.layout.home_class_list, null);
            holder.teacherIcon = (ImageView) view.findViewById(R.id.teacher_icon);
            holder.speakName = (TextView) view.findViewById(R.id.speak_name);
            holder.courseName = (TextView) view.findViewById(R.id.course_name);
            holder.courseType = (TextView) view.findViewById(R.id.course_type);
            holder.isnice= (TextView) view.findViewById(R.id.isnice);
            holder.peopleNumber = (TextView) view.findViewById(R.id.people_number);
            holder.courseImg = (ImageView) view.findViewById(R.id.course_img);
            // This row was just inflated and not yet measured, so the logged width is 0.
            Log.d("HEI", "适配器中获取到的   。。。高度是22：" + holder.courseImg.getWidth());

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag(); //从缓存中或取，
        }

        // Picasso decodes the avatar to 40x40 and center-crops it before this transformation runs.
        // The transformation returns BitmapUtil.getRoundBitmap's result and recycles the source
        // only when that result is not null.
        Picasso.with(context).load(mdata.get(i).get("avatar_path").toString()).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap  output= BitmapUtil.getRoundBitmap(source);
                if (output!=null){
                    source.recycle();
                }
               return  output;
            }

            @Override
            public String key() {
                // Picasso puts this string into its memory-cache key for the transformed avatar.
                return "square()";
            }
        }).resize(40, 40).centerCrop()
                .into(holder.teacherIcon);

//对视频封面图进行处理
        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = holder.courseImg.getWidth();

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetWidth, false);
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    //原来的图片释放掉
                    source.recycle();
                }

                return result;
            }

            @Override
            public String key() {
                return "transformation" + " desiredWidth";
            }
        };
        //通过Picasso加载图片
        Picasso.with(context).load(mdata.get(i).get("thumbnailpath").toString()).into(holder.courseImg);

        // Used only to log the cover's laid-out size; the listener removes itself on its first
        // call.
        ViewTreeObserver vto2 = holder.courseImg.getViewTreeObserver();

        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.courseImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);//不加这个会导致无限地重复调用OnGlobalLayoutListener
                Log.d("HEI", "适配器中获取到的   。。。高度是：" + holder.courseImg.getHeight() + "," + holder.courseImg.getWidth());
            }
        });

        holder.speakName.setText(mdata.get(i).get("username").toString());
        holder.courseName.setText(mdata.get(i).get("videoname").toString());
        // Map keys are case-sensitive, so the course type must be stored under exactly NAME.
        holder.courseType.setText(mdata.get(i).get("NAME").toString());
        // The clicks value is shown as its toString() form, so an Integer 25 appears as "25".
        holder.peopleNumber.setText(mdata.get(i).get("clicks").toString());
//是否精品课
        String isnice = mdata.get(i).get("isnice").toString();
        // The values are compared as strings, so a stored Integer 1 also matches "1" through
        // toString(). Each of "0", "1" and "2" sets its own label.
        if ("0".equals(isnice)) {
            holder.isnice.setText("公开课");
        }
        if ("1".equals(isnice)) {
            holder.isnice.setText("精品课");
        }
        if ("2".equals(isnice)) {
            holder.isnice.setText("微课");
        }

        return view;
    }

    public final class ViewHolder {
        public ImageView teacherIcon;
        public TextView speakName;
        public TextView courseName;
        public TextView courseType;
        public TextView isnice;
        public TextView peopleNumber;
        public ImageView courseImg;
    }

}
