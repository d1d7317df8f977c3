// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), which no registry here serves: success listener of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
