/*
 * Receives an async action's name and its JSON result string.
 */
package com.meltavex.base;

public interface IAsyncJsonCallback {
    // 指定结果
    void call(String action, String json_ret);
}
