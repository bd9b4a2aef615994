/*
 * Shows a list of named entries with a status text beside each, one row per map. Unlike the other
 * adapters, the data is not passed in the constructor: setDatas must be called before the list
 * view asks for getCount or getView, or both fail on a null list. Rows are inflated once and their
 * two text views cached in a ViewHolder tag.
 */
package com.galdazo.myapplication.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdazo.myapplication.R;

import java.util.List;
import java.util.Map;

public class RecordAndPlayMainFrameAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;// 控制
    private List<Map<String, Object>> mdata;
    /**
     * Stored but never read by the adapter's own methods.
     */
    private Context context;

    /**
     * 构造方法
     */
    public RecordAndPlayMainFrameAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // mdata has not been assigned yet at this point, so this always logs null.
        Log.d("ADAPTER", "adapter中的数据是：" + mdata);
    }

    //使用RecordAndPlayMainFrameAdapter 调用方法传递数据
    public void setDatas(List<Map<String, Object>> data) {
        // Keeps the caller's list itself, so later edits to that list show after
        // notifyDataSetChanged.
        this.mdata = data;
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflate and cache only when there is no recycled row to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.record_play_main_frame_item, null);//加载布局
            viewHolder.recordAndPlayMainframe = (TextView) convertView.findViewById(R.id.tv_record_and_play);
            viewHolder.recordAndPlayMainframeIsOpen = (TextView) convertView.findViewById(R.id.tv_record_and_play_is_open);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * 对页面内控件赋值
         */

        viewHolder.recordAndPlayMainframe.setText(mdata.get(position).get("name").toString());
        // The _status value is shown as its raw string, with no mapping to a label.
        viewHolder.recordAndPlayMainframeIsOpen.setText(mdata.get(position).get("_status").toString());

        return convertView;

    }

    public final class ViewHolder {

        //用于TextView内容的更新

        public TextView recordAndPlayMainframe;
        public TextView recordAndPlayMainframeIsOpen;
    }
}
