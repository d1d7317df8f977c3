/*
 * Callback that passes a success flag and the resulting AllusionBean.
 */
package com.bradanix.medicinemanager.interfaces;

import com.bradanix.medicinemanager.bean.AllusionBean;

public interface AllusionCallBack {
    void allusionCall(boolean success, AllusionBean allusionBean);
}
