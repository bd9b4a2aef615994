/*
 * Adapter for a category list in which at most one row is highlighted. The caller passes in the
 * list through setData and picks a row with checked. getView then paints every bound row as either
 * checked or unchecked, so recycled views never carry an old colour.
 */
package com.galdazo.myapplication.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdazo.myapplication.R;

import java.util.List;

/**
 * 分类菜单的适配器：每行一个分类名，被选中的一行高亮
 */
public class DataAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<String> names;
    // 被选中的行，-1 表示没有选中
    private int checkedPosition = -1;

    public DataAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置分类名集合（保留引用，集合之后被填充时调用 notifyDataSetChanged 即可）
     */
    public void setData(List<String> names) {
        // The list is kept by reference. Until it is set, getCount reports 0, so getView is not
        // asked for rows.
        this.names = names;
    }

    /**
     * 选中第 position 行
     */
    public void checked(int position) {
        // Setting a new position redraws the list, so the old row loses its highlight and the new
        // one gains it.
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.data_adapter_item, parent, false);
            name = (TextView) convertView.findViewById(R.id.tv_data_adapter_name);
            // The TextView is stored as the tag, so a recycled row skips findViewById.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(names.get(position));
        // Both branches set both colours, because a recycled row may have been the highlighted
        // one. For example, after checked(2), row 2 shows theme-blue text on white and every other
        // row dark gray on #F2F2F2.
        if (position == checkedPosition) {
            name.setTextColor(context.getResources().getColor(R.color.bluetheme));
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            name.setTextColor(Color.DKGRAY);
            convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        return convertView;
    }
}
