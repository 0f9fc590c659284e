/*
 * Single callback handing implementers the UserWorkModel that was clicked.
 */
package com.obtetro.listener;

import com.obtetro.dbflow.UserWorkModel;

public interface UserWorkListener {
    void onUserWorkClick(UserWorkModel userWorkModel);
}
