/*
 * Saves web images into the device gallery and converts between images, Base64 text and file
 * paths. popWindowDownloadImg shows a confirm dialog. On confirm it checks the storage permission,
 * fetches the URL asynchronously with OkHttp and decodes the bytes into a Bitmap. It then hands
 * that Bitmap to saveImageToGallery, which writes through MediaStore on Android 10 and later, and
 * before that writes a DCIM file and triggers a media scan. getImageBase64 encodes a Bitmap as
 * text, and getRealPathFromUri resolves content, document and file URIs to a filesystem path
 * through MediaStore's data column. Every member is static and no state is kept between calls.
 */
package com.meltavex.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.meltavex.component.DownloadDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * define pup_window for download image
     *
     * @param context
     * @param imgURL
     */
    public static void popWindowDownloadImg(final Context context, final String imgURL) {
        // The file name comes from the last path segment: ".jpg" is appended, then everything from
        // the first dot onward is replaced by ".jpg". So "a/photo.png" becomes "photo.png.jpg" and
        // then "photo.jpg", "a/img.png?x=1" gives "img.jpg", and "a/pic" gives "pic.jpg".
        String[] strList = imgURL.split("/");
        final String fileName = (strList[strList.length - 1] + ".jpg").replaceFirst("[.](.*)", ".jpg");
        final DownloadDialog dialog = new DownloadDialog(context);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Without the permission a request is raised and this
                // download is dropped, so the user has to confirm again after granting it.
                dialog.dismiss();
                if (!checkPermission(context)) {
                    return;
                }
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(imgURL).build();
                Call call = okHttpClient.newCall(request);
                // The request runs asynchronously, so popWindowDownloadImg returns at once.
                // Decoding, JPEG compression and the file or MediaStore writes all happen on
                // OkHttp's callback thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // OkHttp runs this callback on a worker thread, which it needs back, so the
                        // Toast is shown from the main thread's Looper.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Download image failed", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Handler main = new Handler(Looper.getMainLooper());
                        // An empty body is reported as missing; an unknown length (-1) is read.
                        // A body that is no image is not saved.
                        if (response.body().contentLength() != 0) {
                            // bytes() reads the whole body into memory, so the full image is held
                            // at once before decoding.
                            byte bytes[] = response.body().bytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // Short-circuit && means saving runs only for a decoded bitmap, and a
                            // decode failure and a failed save show the same message.
                            if (bitmap != null && saveImageToGallery(context, bitmap, fileName)) {
                                main.post(() -> Toast.makeText(context, "Download " + fileName + " success", Toast.LENGTH_SHORT).show());
                            } else {
                                main.post(() -> Toast.makeText(context, "Save image failed", Toast.LENGTH_SHORT).show());
                            }
                        } else {
                            response.body().close();
                            main.post(() -> Toast.makeText(context, "Image not exist", Toast.LENGTH_SHORT).show());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * request write storage permission if it is not granted yet
     */
    public static boolean checkPermission(Context context) {
        // Runtime permissions exist only from API 23, so earlier versions rely on the manifest
        // grant and return true.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(context, permissions[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The context must be an Activity here, or the cast throws ClassCastException; 111
                // is the request code the Activity's permission callback receives. The answer is
                // not awaited, so false is returned immediately.
                ActivityCompat.requestPermissions((Activity) context, permissions, 111);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * insert image to gallery
     *
     * @param context
     * @param image
     * @param name
     * @return
     */
    public static boolean saveImageToGallery(Context context, Bitmap image, String name) {
        String Brand = Build.BRAND;
        boolean result = false;
        // On Android 10 and later the image goes through MediaStore into DCIM. Earlier versions
        // write a real file and then register it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = saveImageToPublicMedia(context, name, image);
        } else {
            // A brand of exactly "xiaomi" (case-sensitive) or "Huawei" in any case puts the file
            // in DCIM/Camera. Every other brand puts it directly in DCIM, for example
            // ".../DCIM/photo.jpg".
            String strFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name;
            if (Brand.equals("xiaomi")) {
                strFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
            } else if (Brand.equalsIgnoreCase("Huawei")) {
                strFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
            } else {
                strFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name;
            }
            // saveBitmapToFile signals failure with an empty path, so any non-empty return counts
            // as success.
            result = ImageUtils.saveBitmapToFile(image, strFilePath).isEmpty() ? false : true;
            if (result) {
                try {
                    // insertImage adds a MediaStore entry for the written file; its failures are
                    // only logged and leave the result true.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), strFilePath, name, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strFilePath)));
            }
        }
        return result;
    }

    /**
     * Inserts a MediaStore image row named imgName and writes the bitmap into it as quality-100
     * JPEG. It returns true only after the stream was opened, written and closed; a null row, a
     * null stream or any exception gives false.
     */
    public static boolean saveImageToPublicMedia(Context context, String imgName, Bitmap bitmap) {
        boolean  flag =  false;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
        // RELATIVE_PATH is available from Android 10. Older versions instead get the DATA column
        // set to the public DCIM directory path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * compress bitmap and encode it as Base64
     *
     * @param bitmap
     * @return
     */
    public static String getImageBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
        // Returns null for a null bitmap or on IOException. Otherwise it returns the bitmap
        // compressed at quality 100 in the given format, Base64-encoded with NO_WRAP so the text
        // has no line breaks.
        String returnString = null;
        ByteArrayOutputStream outputStream = null;
        if (bitmap != null) {
            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(format, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                byte[] stream = outputStream.toByteArray();
                returnString = Base64.encodeToString(stream, Base64.NO_WRAP);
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
        return returnString;
    }

    /**
     * write bitmap to external directory
     *
     * @param bm
     * @param strFileName
     * @return
     */
    public static String saveBitmapToFile(Bitmap bm, String strFileName) {
        // An empty string, not null, marks failure, which is what saveImageToGallery tests. The
        // parent directory must already exist, since nothing here creates it.
        String result = "";
        try {
            File file = new File(strFileName);
            FileOutputStream fos = new FileOutputStream(file);
            // On Android 7 and later this replaces the process-wide VM policy with an empty one,
            // so any VM checks set elsewhere are dropped from then on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            // The output is always JPEG at quality 100, whatever extension strFileName has.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            result = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * convert uri to realpath
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        int api = Build.VERSION.SDK_INT;
        // DocumentsContract arrives with API 19, so document URIs from the system picker are
        // recognised only from there; older versions query the URI directly.
        if (api >= 19) {
            return getRealPathFromUriAboveApi19(context, uri);
        }
        return getRealPathFromUriBelowAPI19(context, uri);
    }

    /**
     * below api 19
     *
     * @param context
     * @param uri
     * @return
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Above api 19
     *
     * @param context
     * @param uri
     * @return
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //Get Document Id and split it, because of there are ":"
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Media document ids look like "image:42"; the part after the colon, "42", is
                // matched against _ID in the images table. An id without a colon throws
                // ArrayIndexOutOfBoundsException.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Only a purely numeric downloads document id is looked up; a prefixed one, such as
                // "msf:12", gives no path.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // A file URI already carries its path. Other schemes, and document URIs from other
            // providers, return null.
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * get real path depend on uri for every api
     *
     * @param context       Context
     * @param uri           Uri
     * @param selection     String
     * @param selectionArgs String[]
     * @return file path
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the DATA column of the first matching row only. No row, a missing column or any
        // exception yields null, and any returned cursor is closed in finally.
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columeIndex = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(columeIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    /**
     * Matches the authority of the system media documents provider, whose ids carry a type prefix.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
