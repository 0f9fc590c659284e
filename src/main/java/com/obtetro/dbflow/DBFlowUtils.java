package com.obtetro.dbflow;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class DBFlowUtils {

    /**
     * This list is shared by every call and cleared at the start of each one, so rows from one
     * lookup never carry into the next.
     */
    private static List<PageBean> sPageBeanList;

    /**
     * Query the next template after the given one.
     * @param templateName The name of the current template
     * @return The last of the templates with a smaller id, or null if there is none
     */
    public static PageBean findNextTemplate(String templateName) {
        if(sPageBeanList == null){
            sPageBeanList = new ArrayList<>();
        }
        sPageBeanList.clear();

        PageBean pageBean = SQLite.select()
                .from(PageBean.class)
                .where(PageBean_Table.name.eq(templateName))
                .querySingle();
        // For an unknown name the method returns null and the shared list stays empty.
        if (pageBean == null) {
            return null;
        }
        int pageBeanId = pageBean.getPageBeanId();
        sPageBeanList.addAll(SQLite.select().from(PageBean.class)
                .where(PageBean_Table.pageBeanId.lessThan(pageBeanId))
                .queryList());
        // This returns the last of the rows with a smaller id, in the order the query yields them.
        // For example, with ids 2, 4 and 7 and a current id of 7, the candidates are 2 and 4.
        if (sPageBeanList != null && sPageBeanList.size() > 0){
            return sPageBeanList.get(sPageBeanList.size() - 1);
        }
        return null;
    }

    /**
     * Check whether the user has no saved work for a template
     * @param templateName the name of one template
     * @return true if no user work is saved under this name
     */
    public static boolean hasNoUserWork(String templateName) {
        UserWorkModel userWorkModel = SQLite.select().from(UserWorkModel.class)
                .where(UserWorkModel_Table.name.eq(templateName))
                .querySingle();
        // True means nothing was found, not that saved work exists.
        return userWorkModel == null;
    }

}
