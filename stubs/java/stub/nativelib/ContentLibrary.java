/*
 * Stand-in for native-lib, the content library behind com.meltavex.platform: the bundle folder
 * and the app's data actions.
 */
package stub.nativelib;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class ContentLibrary extends NativeLibrary {
    private static final ContentLibrary sInstance = new ContentLibrary();

    public static Object call(String name, Object self, Object[] args) {
        return sInstance.dispatch(name, self, args);
    }

    @Override
    protected JSONObject sync_get_data(String action, String json) {
        switch (action) {
            case "action_get_bundle_dirname": {
                File dir = new File(application.getFilesDir(), "bundle");
                dir.mkdirs();
                JSONObject data = new JSONObject();
                data.put("bundle_dir", dir.getAbsolutePath());
                return ok(data);
            }
            default:
                return unknown(action);
        }
    }
}
