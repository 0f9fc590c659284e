package com.obtetro.listener;

import com.obtetro.dbflow.PageBean;

public interface TemplateClickListener {
    /**
     * Passes the clicked template page together with an int type code.
     */
    void onTemplateCvClick(PageBean pageBean, int type);
}
