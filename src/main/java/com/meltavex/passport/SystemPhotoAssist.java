package com.meltavex.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Picks, takes and crops a photo with the system's gallery, camera and crop screens, started from
 * a fragment; the fragment passes its activity results back, and they reach its TargetInterface.
 */
public class SystemPhotoAssist {
    private static final int REQUEST_ALBUM = 0x51;
    private static final int REQUEST_CAMERA = 0x52;
    private static final int REQUEST_CROP = 0x53;
    /** The file of the crop asked for last: each crop writes a file of its own, which no cache has seen. */
    private static Uri sCropUri;

    public interface TargetInterface {
        void onImageSelected(Uri path);

        void onImageCaptured(Uri path);

        void onImageCropped(Uri path);

        void onImageSelectCancel();
    }

    public static void openAlbum(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** The camera writes into the app's cache through the FileProvider. */
    public static void openCamera(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cache_uri(fragment.getContext(), "avatar_capture.jpg"))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** A square crop of the image, written into a new file in the app's cache. */
    public static void cropImage(Fragment fragment, Uri source) {
        sCropUri = cache_uri(fragment.getContext(), "avatar_crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", 300)
                .putExtra("outputY", 300)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, sCropUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    public static void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (!(fragment instanceof TargetInterface)
                || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP)) {
            return;
        }
        TargetInterface target = (TargetInterface) fragment;
        if (resultCode != Activity.RESULT_OK) {
            target.onImageSelectCancel();
        } else if (requestCode == REQUEST_ALBUM) {
            if (data == null || data.getData() == null) {
                target.onImageSelectCancel();
            } else {
                target.onImageSelected(data.getData());
            }
        } else if (requestCode == REQUEST_CAMERA) {
            target.onImageCaptured(cache_uri(fragment.getContext(), "avatar_capture.jpg"));
        } else {
            target.onImageCropped(sCropUri);
        }
    }

    private static Uri cache_uri(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
