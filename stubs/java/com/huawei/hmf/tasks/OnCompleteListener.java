/*
 * Stand-in for Huawei's task library (part of the Huawei account sign-in service).
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
