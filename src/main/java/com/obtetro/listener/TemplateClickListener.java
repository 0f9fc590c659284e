package com.obtetro.listener;

import com.obtetro.dbflow.PageBean;

public interface TemplateClickListener {
    /**
     * Passes the clicked template page together with its adapter position.
     */
    void onTemplateCvClick(PageBean pageBean, int position);
}
