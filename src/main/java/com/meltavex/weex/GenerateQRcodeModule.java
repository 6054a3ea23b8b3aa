/*
 * Reads a JSON parameter string, draws its content as a QR code bitmap with zxing, and hands the
 * result back to a script callback. generate_qrcode wraps the callback into
 * generate_qrcode_finish_callback, then runs the whole pipeline synchronously: parse the options,
 * build the bitmap, then either encode it as base64 JPEG or save it to the disk cache. Both
 * outputs end in process_result_callback, which calls the stored wrapper once and then clears it.
 * The wrapper must therefore be set before generation starts.
 */
package com.meltavex.weex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.utilities.CommonUtils;
import com.meltavex.utilities.ImageUtils;
import com.meltavex.utilities.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.weex.WXEnvironment;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class GenerateQRcodeModule extends WXModule {

    /**
     * Holds the wrapper for the pending request. generate_qrcode sets it and
     * process_result_callback clears it after first use, so any later result for the same request
     * is dropped.
     */
    private IAsyncJsonCallback generate_qrcode_finish_callback = null;
    private Context context = null;

    /**
     * Caches the instance context on the first call and returns the cached one after that.
     */
    private Context getContext() {
        if (context == null) {
            context = mWXSDKInstance.getContext();
        }

        return context;
    }

    /*
     * generate_qrcode有两个参数,参数1:json格式的字符串参数;参数2:回调方法;
     * qrcode_param = {
     * "content" : "the string of qr code",  //要编码的字符串
     * "width" : 400,   // 图片宽度
     * "height" : 400,  //图片长度
     * "character_set" : "UTF-8",  //字符编码
     * "error_correction_level" : "H",    //二维码纠错等级，可取值：L,M,Q,H
     * "margin" : "2",
     * "color_black" : 0xFFFF0000,
     * "color_white" : 0xFF00FF00,
     * "is_base64" : true,
     * };
     * */
    private final static String CONTENT = "content";

    private final static String WIDTH = "width";
    private final static String HEIGHT = "height";

    private final static String CHARACTER_SET = "character_set";               // 字符编码
    private final static String ERROR_CORRECTION_LEVEL = "error_correction_level";    //二维码纠错等级，可取值：L,M,Q,H
    private final static String MARGIN = "margin";
    private final static String COLOR_BLACK = "color_black";
    private final static String COLOR_WHITE = "color_white";
    private final static String IS_BASE64 = "is_base64";

    /**
     * The callback must be stored before start_generate_qrcode runs, because the result is
     * delivered from inside that call.
     */
    @JSMethod
    public void generate_qrcode(String qrcode_param, JSCallback callback) {
        set_on_generate_qrcode_finish_callback(callback);
        start_generate_qrcode(qrcode_param);
    }


    private void set_on_generate_qrcode_finish_callback(final JSCallback callback) {
        // Only the result string reaches the script; the error argument is ignored.
        generate_qrcode_finish_callback = new IAsyncJsonCallback() {
            @Override
            public void call(String error, String result) {
                callback.invoke(result);
            }
        };
    }

    private void start_generate_qrcode(String qrcode_param) {

        JSONObject qrcode_info = JSON.parseObject(qrcode_param);

        // 得到生成二维码所需的参数
        String content_data = qrcode_info.getString(CONTENT);
        // getIntValue gives 0 for a missing width or height, and the encoder then uses the code's
        // own minimum size.
        int width = qrcode_info.getIntValue(WIDTH);
        int height = qrcode_info.getIntValue(HEIGHT);

        String character_set = qrcode_info.getString(CHARACTER_SET);
        String error_correction_level = qrcode_info.getString(ERROR_CORRECTION_LEVEL);
        String margin = qrcode_info.getString(MARGIN);

        // Colours are ARGB ints, for example 0xFF000000 for opaque black. A missing key gives
        // opaque black or white.
        int color_black = qrcode_info.containsKey(COLOR_BLACK) ? qrcode_info.getIntValue(COLOR_BLACK) : Color.BLACK;
        int color_white = qrcode_info.containsKey(COLOR_WHITE) ? qrcode_info.getIntValue(COLOR_WHITE) : Color.WHITE;
        // getBooleanValue gives false for a missing is_base64, so saving to a file is the default
        // output.
        boolean is_base64 = qrcode_info.getBooleanValue(IS_BASE64);

        // create_qr_code_bitmap returns null for empty content, a negative size or an encoding
        // failure, and that null is passed unchanged to whichever output branch runs.
        Bitmap qrcode_bitmap = create_qr_code_bitmap(content_data,width, height, character_set,error_correction_level,margin,color_black,color_white);

        if (is_base64) {
            process_image_data(qrcode_bitmap);
        } else {
            process_qr_to_file(qrcode_bitmap);
        }
    }

    /**
     * Returns the bitmap or null, and changes none of the module's fields.
     */
    public Bitmap create_qr_code_bitmap(String content_data,int width, int height, String character_set,
                                        String error_correction_level,String margin, int  color_black, int  color_white) {
        // 判断要生成的字符串是否为空
        if (TextUtils.isEmpty(content_data)) {
            return null;
        }
        // 判断要生成的图片的宽高是否为负
        if (width < 0 || height < 0) {
            return null;
        }
        // Each hint is added only when its string is non-empty, so an absent key keeps zxing's
        // default for that setting. The values are passed as the raw strings read from the JSON.
        try {
            /** 1.设置二维码相关配置*/
            Hashtable<EncodeHintType, String> hashtable = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                hashtable.put(EncodeHintType.CHARACTER_SET, character_set);
            }

            // 容错率设置
            if (!TextUtils.isEmpty(error_correction_level)) {
                hashtable.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
            }
            //空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hashtable.put(EncodeHintType.MARGIN, margin);
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象*/
            BitMatrix bitMatrix = new QRCodeWriter().encode(content_data, BarcodeFormat.QR_CODE, width, height, hashtable);
            // The code is never smaller than its modules need, so the matrix may be larger than
            // asked; a missing size gives the smallest code.
            width = bitMatrix.getWidth();
            height = bitMatrix.getHeight();

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值*/
            int[] pixels = new int[width * height];
            // Pixels are filled row by row at index y*width+x. In a matrix 21 wide, the module at
            // x=3, y=2 lands at 2*21+3 = 45.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black;//黑色色块像素设置
                    } else {
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象*/
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the row-major layout of pixels, so each array row
            // becomes one bitmap row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void process_image_data(Bitmap img_bitmap) {
        // The enum name "JPEG" is returned under "type", next to the base64 text under "img".
        Bitmap.CompressFormat type = Bitmap.CompressFormat.JPEG;
        String image_base64 = ImageUtils.getImageBase64(img_bitmap, type);

        /*返回字符串的json*/
        HashMap normalize_res = new HashMap();
        normalize_res.put("img", image_base64);
        normalize_res.put("type",type.toString());
        process_result_callback(normalize_res);
    }

    private void process_qr_to_file(Bitmap qrcode_bitmap) {
        Context context = mWXSDKInstance.getContext();
        // Files go into a "qr" folder inside the Weex disk cache. mkdir creates only that last
        // folder, not any missing parents.
        String filepath = WXEnvironment.getDiskCacheDir(context) + "/qr";

        File dir_file = new File(filepath);
        if (!dir_file.exists()) {
            dir_file.mkdir();
        }

        // The file name comes from the bitmap's SHA-1, so identical codes map to the same file and
        // a repeat save writes over it. An empty hash gives the fixed name "default", which has no
        // extension.
        String sha1 = CommonUtils.getSha1(qrcode_bitmap);
        String filename = sha1.isEmpty() ? "default": sha1 + ".jpg";

        String imgPath = dir_file.getAbsolutePath() + "/" + filename;
        ImageUtils.saveBitmapToFile(qrcode_bitmap, imgPath);

        HashMap img_map = new HashMap();
        img_map.put("path",  "file://" + imgPath);
        process_result_callback(img_map);
    }

    private void process_result_callback(HashMap normalize_res) {
        // The map is wrapped by normalize_res with true. The null check and the reset below mean
        // the callback fires at most once per generate_qrcode call.
        String res = JsonUtil.normalize_res(normalize_res, true);
        if (generate_qrcode_finish_callback != null) {
            generate_qrcode_finish_callback.call("", res);
            generate_qrcode_finish_callback = null;
        }
    }
}
