/*
 * Contract for reaching native data: synchronous calls return a JSON string, while asynchronous
 * calls return a task id or deliver their result to a callback.
 */
package com.meltavex.base;

public interface IDataRespository {
    // sync execution
    String do_sync_get_data(String _action, String _json_param);

    // asycn call
    long do_async_do_action(String _action, String _json_param);

    // asycn execution
    void do_async_do_action(String _action, String _json_param, IAsyncJsonCallback _callback);

    void waitPlatformInitialize();
}
