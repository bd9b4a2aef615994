/*
 * Adapter for the search-history list, one term per row. The caller supplies the list through
 * setData, and each bound row shows the string at its position, reusing recycled rows through the
 * TextView stored in their tag.
 */
package com.galdazo.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdazo.myapplication.R;

import java.util.List;

/**
 * 搜索历史的适配器：每行一个搜索词
 */
public class SearchResultAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<String> data;

    public SearchResultAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        // Kept by reference, so a later change to the list shows after notifyDataSetChanged.
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows before setData is called.
        return data == null ? 0 : data.size();
    }

    /**
     * 返回第 position 行的搜索词
     */
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView content;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.search_result_adapter_item, parent, false);
            content = (TextView) convertView.findViewById(R.id.tv_search_result_adapter_content);
            // Storing the TextView as the tag lets later binds skip findViewById.
            convertView.setTag(content);
        } else {
            content = (TextView) convertView.getTag();
        }
        // Each bind overwrites the text, so a recycled row never shows its previous term.
        content.setText(data.get(position));
        return convertView;
    }
}
