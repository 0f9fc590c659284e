/*
 * Two callbacks: one reports a page with its selection state, one clears all.
 */
package com.obtetro.listener;

import com.obtetro.dbflow.PageBean;

public interface PageSelectListener {
    //回调，告诉selector选中哪个
    void onPageSelected(PageBean pageBean, boolean selected);
    //回调，取消所有选择
    void onSelectionCleared();
}
