/*
 * Opens the zxing scanner for QR codes and returns the decoded text to script code. scan_code
 * stores the callback and then starts the scanner. The result comes back through onActivityResult,
 * which wraps the text in a "code" field and calls the stored callback.
 */
package com.meltavex.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.utilities.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class ScanCodeModule extends WXModule {

    /**
     * Set by each scan_code call and not cleared after use.
     */
    private IAsyncJsonCallback scan_finish_callback = null;
    private Context context = null;

    private Context getContext() {
        if (context == null) {
            context = mWXSDKInstance.getContext();
        }

        return context;
    }

    @JSMethod
    public void scan_code(String scancode_param, JSCallback callback) {
        set_on_scan_finish_callback(callback);
        start_scan_code();
    }

    private void set_on_scan_finish_callback(final JSCallback callback) {
        scan_finish_callback = new IAsyncJsonCallback() {
            @Override
            public void call(String error, String result) {
                callback.invoke(result);
            }
        };
    }

    private void start_scan_code() {
        // The cached context must be an Activity, because the integrator starts the scanner
        // activity from it.
        IntentIntegrator integrator = new IntentIntegrator((Activity) getContext());
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("请对准二维码");
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that aren't the scanner's, and those
        // are passed to super. A cancelled scan gives null contents, so no callback is made.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String codeStr = result.getContents();
            if (codeStr != null) {
                Map scancode_map = new HashMap();
                scancode_map.put("code", codeStr);

                String res = JsonUtil.normalize_res(scancode_map, true);
                scan_finish_callback.call("",res);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }
}
