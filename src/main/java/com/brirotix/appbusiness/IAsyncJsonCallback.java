/*
 * Callback receiving a result code string and a JSON string.
 */
package com.brirotix.appbusiness;

public interface IAsyncJsonCallback{
    void call(String retcode, String json);
}
