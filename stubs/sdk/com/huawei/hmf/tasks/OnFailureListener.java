// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), which no registry here serves: failure listener of a Task.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
