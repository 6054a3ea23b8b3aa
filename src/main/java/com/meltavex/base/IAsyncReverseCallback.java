package com.meltavex.base;

// callback for reverse actions requested by the cpp layer
public interface IAsyncReverseCallback {
    /**
     * result_callback must be called to send the reply for this request.
     */
    void call(String action, String json_params, IAsyncJsonCallback result_callback);
}
