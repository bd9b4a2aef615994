/*
 * Single-method callback whose int argument is the chosen list position.
 */
package com.galdazo.myapplication.InterfaceSome;

/**
 *实现一个ListView 当刷新ListView数据是自动选择到其中一个，这个接口是返回被选择的position用的
 */

public interface OnRefreshListViewSelectPositionListener {
    public void OnListViewSelectPosition(int position);
}
