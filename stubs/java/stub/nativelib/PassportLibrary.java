/*
 * Stand-in for passport-lib, the account library behind com.brirotix.platform and PassportAPI.
 */
package stub.nativelib;

import com.alibaba.fastjson.JSONObject;

public class PassportLibrary extends NativeLibrary {
    private static final PassportLibrary sInstance = new PassportLibrary();

    public static Object call(String name, Object self, Object[] args) {
        return sInstance.dispatch(name, self, args);
    }

    @Override
    protected JSONObject sync_get_data(String action, String json) {
        return unknown(action);
    }

    @Override
    protected Object other(String name, Object[] args) {
        if (name.equals("native_action_get_is_login")) {
            return false;
        }
        return unknown(name).toJSONString();
    }
}
