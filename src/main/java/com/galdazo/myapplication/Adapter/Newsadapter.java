/*
 * Binds news entries to a ListView, one row per map. getView inflates a row layout only when no
 * recycled row is given, caches its views in a ViewHolder tag, and then fills the title, view
 * count, publish time and author name from fixed map keys. The author avatar is loaded by Picasso
 * and cut to a round bitmap by an inline Transformation before display.
 */
package com.galdazo.myapplication.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Map;

public class Newsadapter extends BaseAdapter {
    private LayoutInflater layoutInflater;// 控制
    /**
     * Each map must contain avatar_path, TITLE, PAGE_VIEW, MODIFY_TIME and username; a missing key
     * makes getView fail on toString.
     */
    private List<Map<String, Object>> mdata;
    private Context context;

    /**
     * 适配器构造方法
     *
     * @param context 上下文
     * @param data    数据
     */
    public Newsadapter(Context context, List<Map<String, Object>> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mdata = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count is the live list size; edits to the list need a refresh of the list view to
        // appear.
        return mdata.size();
    }

    public Object getItem(int position) {
        // Returns null for every position, so clicked rows must be looked up in the caller's own
        // list.
        return null;
    }

    public long getItemId(int position) {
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

        // A new layout is inflated only when there is no recycled view; otherwise the holder
        // cached in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.newslistitem, null);//加载布局
            viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
            viewHolder.newsWatchNumber = (TextView) convertView.findViewById(R.id.tv_news_watch_number);
            viewHolder.newsPublishTime = (TextView) convertView.findViewById(R.id.tv_news_publish_time);
            viewHolder.authorName = (TextView) convertView.findViewById(R.id.tv_author_name);
            viewHolder.authorIcon = (ImageView) convertView.findViewById(R.id.iv_author_icon);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * 对页面内控件赋值
         */
        Picasso.with(context)//加载图片用Picasso
                .load(mdata.get(position).get("avatar_path").toString())//作者头像地址
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // The round copy replaces the source. The source is recycled only when a
                        // new bitmap came back, since recycling it and then returning null would
                        // leave nothing usable.
                        Bitmap bitmap = BitmapUtil.getRoundBitmap(source) ;
                        if(bitmap != null){
                            source.recycle() ;
                        }
                        return bitmap;
                    }
                    @Override
                    public String key() {
                        // Picasso uses this string as the transformation's part of the cache key,
                        // so any other transformation with the same key would share cached
                        // results.
                        return "square()";
                    }
                })
                .into(viewHolder.authorIcon);

        // Keys are case-sensitive: the upper-case ones must match the data exactly as it is put
        // into the maps.
        viewHolder.newsTitle.setText(mdata.get(position).get("TITLE").toString());
        viewHolder.newsWatchNumber.setText(mdata.get(position).get("PAGE_VIEW").toString());
        viewHolder.newsPublishTime.setText(mdata.get(position).get("MODIFY_TIME").toString());
        viewHolder.authorName.setText(mdata.get(position).get("username").toString());

        return convertView;

    }

    public final class ViewHolder {

        //用于TextView内容的更新

        public TextView newsTitle;
        public TextView newsWatchNumber;

        public TextView newsPublishTime;
        public TextView authorName;
        public ImageView authorIcon;
    }

}
