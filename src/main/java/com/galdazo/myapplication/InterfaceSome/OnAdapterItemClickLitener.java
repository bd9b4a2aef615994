/*
 * Callback pair for an adapter item's click and long click, with view and position.
 */
package com.galdazo.myapplication.InterfaceSome;

import android.view.View;

public interface OnAdapterItemClickLitener
{
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
