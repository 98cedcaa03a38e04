// Stand-in for Huawei's task results (see Task): hears why a task failed.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
