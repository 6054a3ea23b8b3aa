/*
 * Lets script code get an image from the gallery or the camera, optionally crop it, and receive it
 * as base64 JPEG data or as a file path. get_upload_image stores the script callback and copies
 * the request options into fields. It then opens a chooser dialog, the gallery or the camera,
 * first requesting any missing permissions; onRequestPermissionsResult resumes the same step once
 * they are granted. The picked or captured image arrives in onActivityResult, which dispatches by
 * request code and may start a system crop whose result comes back the same way. Every result is
 * delivered through the callback stored under the current task id.
 */
package com.meltavex.weex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.utilities.CommonUtils;
import com.meltavex.utilities.ImageUtils;
import com.meltavex.utilities.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.weex.WXEnvironment;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class ImageUploadModule extends WXModule {

    private final static String CROP = "crop";
    private final static String IS_ENGLISH = "is_english";
    private final static String IS_BASE64 = "is_base64" ;
    private final static String TYPE = "type";  //照片来源
    /**
     * The three request codes serve both startActivityForResult and requestPermissions. The two
     * result handlers tell them apart by which handler receives them.
     */
    private final int REQUEST_CODE_GALLERY = 0x0000;
    private final int REQUEST_CODE_CAMERA = 0x0001;
    private final int REQUEST_CODE_CROP = 0x0002;
    /**
     * Type values: 0 asks the user through a dialog, 1 opens the gallery and 2 opens the camera.
     */
    private final int TYPE_ALL = 0;
    private final int TYPE_GALLERY = 1;
    private final int TYPE_CAMERA = 2;
    /**
     * Holds callbacks keyed by task id. async_task_id is never changed in this class, so every
     * request is stored under 0 and replaces the previous one.
     */
    private HashMap<Integer, IAsyncJsonCallback> m_action_map = new HashMap<>();
    private int async_task_id = 0;
    private static final int VIDEO_WIDTH = 160;
    private static final int VIDEO_HEIGHT = 200;
    private boolean is_crop = false;
    private boolean is_base64 = true;
    private boolean is_english = false;
    /**
     * type keeps its last value across calls, so a request without a "type" key reuses the source
     * chosen by the previous request.
     */
    private int type = TYPE_ALL;
    /**
     * Path of the last gallery pick, included in base64 results. Camera results leave it
     * unchanged.
     */
    private String path = "";


    private int get_task_id() {
        return async_task_id;
    }


    private void set_crop_flag(boolean flag) {
        is_crop = flag;
    }

    private void set_is_english(boolean is_english) {
        this.is_english = is_english;
    }

    private void set_type(int type) {
        this.type = type;
    }

    private boolean get_crop_flag() {
        return is_crop;
    }

    private void set_base64_flag(boolean flag) {
        is_base64 = flag;
    }

    private boolean get_base64_flag() {
        return is_base64;
    }

    private void set_path(String path) { this.path = path;}

    private String get_path() {return path;}


    /**
     * 处理跳转页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored, and the stored callback is not called for that
        // request. resultCode itself is not checked.
        if (data == null) {
            return;
        }

        switch (requestCode) {    //处理不同跳转请求相应的操作
            case REQUEST_CODE_GALLERY:
                process_from_gallery(data);
                break;
            case REQUEST_CODE_CAMERA:
                process_from_camera(data);
                break;
            case REQUEST_CODE_CROP:
                process_from_crop(data);
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @JSMethod(uiThread = false)
    public void get_upload_image(String upload_param, final JSCallback callback) {
        // Runs off the UI thread and waits on the data repository before handling the request.
        AppModuleData.get_instance().get_data_repository().waitPlatformInitialize();

        IAsyncJsonCallback async_json_callback = new IAsyncJsonCallback() {
                @Override
                public void call(String error, String result) {
                    callback.invoke(result);
                }
            };


        //按任务id保存回调，图像处理完成后调用
        int task_id = get_task_id();
        // The callback must be stored before any picker opens, because every result path looks it
        // up under this id.
        m_action_map.put(task_id, async_json_callback);

        JSONObject upload_config = JSON.parseObject(upload_param);
        boolean is_crop = upload_config.getBooleanValue(CROP);
        boolean is_english = upload_config.getBooleanValue(IS_ENGLISH);
        // is_base64 defaults to true when the key is missing, while crop and is_english default to
        // false.
        boolean is_base64 = upload_config.containsKey(IS_BASE64) ? upload_config.getBoolean(IS_BASE64) : true;

        //图片来源模式
        if (upload_config.containsKey(TYPE)) {
            // The source is reduced modulo 3, so 4 becomes 1 (gallery). A negative value stays
            // negative, matches no case below, and nothing opens.
            int type = upload_config.getIntValue(TYPE) % 3;
            set_type(type);
        }

        set_crop_flag(is_crop);
        set_is_english(is_english);
        set_base64_flag(is_base64);


        // Switches on the type field, which the code above updates only when the request has a
        // "type" key.
        switch (type){
            case TYPE_ALL:
                showDialogCustom();
                break;
            case TYPE_GALLERY:
                pick_gallery();
                break;
            case TYPE_CAMERA:
                take_photos();
                break;
            default:
                break;
        }
    }

    /**
     * The options are ordered gallery, then camera. The click handler's indexes 0 and 1 depend on
     * that order.
     */
    private void showDialogCustom() {
        String[] items = new String[]{get_language_translate("本地相册", "Gallery"),
                get_language_translate("相机拍照", "Camera")};
        // 创建窗口构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext());
        // 设置窗口标题
        builder.setTitle(get_language_translate("请选择：", "please choose:"));
        // 将选项与点击事件监听器绑定
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:  //选择了相册，则判断权限
                        pick_gallery();
                        break;
                    case 1: //选择相机则判断权限，同时也判断文件读写权限
                        take_photos();
                        break;
                    default:
                        break;

                }
            }
        });
        // 创建窗口
        AlertDialog dialog = builder.create();
        // 显示窗口
        dialog.show();
    }


    /**
     * Returns the English text when the request set is_english, otherwise the Chinese text.
     */
    private String get_language_translate(String zh, String en) {
        if(is_english) {
            return en;
        }
        else {
            return zh;
        }
    }

    /**
     * 权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Context context = mWXSDKInstance.getContext();

        // Resumes the step that asked for permission, matched by the same request code. On denial
        // only a toast is shown and the script callback is not called.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:  //因为是读取SD卡
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start_gallery();
                } else {
                    Toast.makeText(context, "您没有开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_CAMERA:
                // Only the first result is checked; by the order used in take_photos, that is
                // CAMERA.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功申请成功的回调
                    start_camera();
                } else {
                    Toast.makeText(context, "您没有开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }


    /**
     * 相册选取处理
     */
    private void pick_gallery(){
        Context context = mWXSDKInstance.getContext();
        // Gallery access asks for WRITE_EXTERNAL_STORAGE. The context must be an Activity, both
        // for this request and for startActivityForResult.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_GALLERY);
        } else {
            start_gallery();
        }
    }

    private void start_gallery() {
        Context context = mWXSDKInstance.getContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }




    /**
     * 相机拍照处理
     */
    private void start_camera() {
        // With no output extra, the camera app returns only a small thumbnail bitmap under "data",
        // which process_from_camera reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void take_photos() {
        Context context = mWXSDKInstance.getContext();
        // Both storage and camera permissions must be granted. If either is missing, both are
        // requested together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
        } else {
            start_camera();
        }
    }


    private void process_from_gallery(Intent data) {
        Uri originalUri = data.getData();
        // The resolved file path is stored before branching, so later base64 results report it
        // too.
        String img_path = ImageUtils.getRealPathFromUri(mWXSDKInstance.getContext(), originalUri);
        set_path(img_path);

        if (get_crop_flag()) {
            // For cropping, the image is first copied to a cache file through convert_uri, and the
            // crop works on that copy's Uri.
            start_image_crop(convert_uri(originalUri));
        } else {
            ContentResolver resolver = mWXSDKInstance.getContext().getContentResolver();
            try (InputStream in = resolver.openInputStream(originalUri)) {
                //显示照片
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (is_base64) {
                    process_image_data(bitmap);
                } else {
                    HashMap img_map = new HashMap();
                    img_map.put("path",  "file://" + img_path);
                    process_result_callback(img_map);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // an image that can't be read is reported as a failure
                process_image_data(null);
            }
        }
    }

    private void process_from_camera(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The camera bitmap is either saved to a temp copy for cropping or sent straight on.
            // If there is no "data" extra, the bitmap is null and process_image_data reports a
            // failure.
            Bitmap bitmap = extras.getParcelable("data");
            if (get_crop_flag()) {
                Uri imgUri = save_bitmap(bitmap);
                start_image_crop(imgUri);
            } else {
                process_image_data(bitmap);
            }
        }
    }

    private void process_from_crop(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The crop activity returns the cropped bitmap in its extras because start_image_crop
            // asked for return-data.
            Bitmap bitmap = extras.getParcelable("data");
            process_image_data(bitmap);
        }
    }

    private void process_image_data(Bitmap img_bitmap) {
        HashMap normalize_res;
        // A null bitmap yields a failure result, built by normalize_res with false, and sent
        // straight to the stored callback.
        if (img_bitmap == null) {
            m_action_map.get(get_task_id()).call("", JsonUtil.normalize_res(null, false));
            return;
        }
        int height = img_bitmap.getHeight();
        int width = img_bitmap.getWidth();

        Bitmap.CompressFormat type = Bitmap.CompressFormat.JPEG;
        // The bitmap is compressed to JPEG at quality 100, then the base64 is decoded again so
        // that file_size and sha1 describe the exact JPEG bytes. For example, a 30000-byte JPEG
        // gives file_size 30000 and 40000 base64 characters.
        String image_base64 = get_img_base64(img_bitmap, type);
        String img_path = get_path();
        byte[] array = Base64.decode(image_base64, Base64.NO_WRAP);
        int file_size = array.length;
        String sha1 = CommonUtils.getSha1(array);

        /*返回字符串的json*/
        normalize_res = new HashMap();
        normalize_res.put("width", width);
        normalize_res.put("height", height);
        normalize_res.put("img", image_base64);
        normalize_res.put("type",type.toString());
        normalize_res.put("sha1", sha1);
        normalize_res.put("file_size", file_size);
        // path is always set, even for camera and crop results, and holds whatever get_path
        // returns at this point.
        normalize_res.put("path",  "file://" + img_path);
        //返回回调体
        process_result_callback(normalize_res);
    }

    private void process_img_to_file(Bitmap img_bitmap) {
        Context context = mWXSDKInstance.getContext();
        String filepath = WXEnvironment.getDiskCacheDir(context) + "/qr";

        File dir_file = new File(filepath);
        if (!dir_file.exists()) {
            dir_file.mkdir();
        }

        String sha1 = CommonUtils.getSha1(img_bitmap);
        String filename = sha1.isEmpty() ? "default": sha1 + ".jpg";

        String imgPath = dir_file.getAbsolutePath() + "/" + filename;
        ImageUtils.saveBitmapToFile(img_bitmap, imgPath);

        HashMap img_map = new HashMap();
        img_map.put("path",  "file://" + imgPath);
        process_result_callback(img_map);
    }

    private void process_result_callback(HashMap normalize_res) {
        //取出当前任务id对应的回调并返回结果
        int task_id = get_task_id();
        // Every result path ends here. The callback under the current id is called and stays in
        // the map afterwards.
        String res = JsonUtil.normalize_res(normalize_res, true);
        m_action_map.get(task_id).call("", res);
    }

    /**
     * Returns null for a null bitmap or on an IOException. Otherwise it returns the JPEG bytes as
     * base64 with no line breaks.
     */
    private String get_img_base64(Bitmap bitmap,Bitmap.CompressFormat type){
        String resultStr = null;
        ByteArrayOutputStream outputStream = null;
        if (bitmap != null) {
            try {
                outputStream = new ByteArrayOutputStream();  //一般情况下该类中方法都没有效果。
                bitmap.compress(type, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                resultStr = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultStr;
    }


    /**
     * 保存bitmap为图片，并且返回图片的uri
     *
     * @param bitmap 需要进行保存的图片
     *
     * @return 返回保存图片的uri
     */
    private Uri save_bitmap(Bitmap bitmap) {
        Context context = mWXSDKInstance.getContext();
        // Each call writes the same imgtemp/pic.jpeg file, so a new capture or pick replaces the
        // last one.
        String filepath = WXEnvironment.getDiskCacheDir(context) + "/imgtemp";

        File dir_file = new File(filepath);
        if (!dir_file.exists()) {
            dir_file.mkdir();
        }

        File file = new File(dir_file.getAbsolutePath() + "/pic.jpeg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();

            //返回生成文件的uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String fileProvider = context.getPackageName() + ".fileprovider";
                return FileProvider.getUriForFile(context, fileProvider, file);
            } else {
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when writing the file fails.
        return null;
    }

    /**
     * 对给定Uri的图片调用系统裁剪
     *
     * @param original_uri 待裁剪图片的Uri
     */
    private void start_image_crop(Uri original_uri) {
        // Starts the system crop activity. The return-data extra asks it to put the cropped bitmap
        // under "data", which comes back through onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The read and write grants let the crop app open a FileProvider Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setDataAndType(original_uri, "image/*");
        intent.putExtra(CROP, true);
        //裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后的图片高度
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        // 裁剪结果通过onActivityResult返回
        intent.putExtra("return-data", true);

        // 启动裁剪
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_CROP);



    }

    /**
     * 将相册选取的图片另存一份，供裁剪使用
     * @param original_uri  相册选取所得到的Uri
     * @return 返回另存图片的Uri
     */
    private Uri convert_uri(Uri original_uri) {
        ContentResolver resolver = mWXSDKInstance.getContext().getContentResolver();
        Uri uri = null;
        // Decodes the picked image and saves it through save_bitmap. Returns null if the stream
        // can't be opened or read.
        try (InputStream in = resolver.openInputStream(original_uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            uri = save_bitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 将输入流转为byte数组。
     *
     * @param inputStream inputStream
     *
     * @return byte数组
     *
     * @throws IOException
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        // Reads 1024-byte chunks until read returns -1, then closes both streams, including the
        // caller's input stream.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.close();
        inputStream.close();
        return byteBuffer.toByteArray();
    }
}
