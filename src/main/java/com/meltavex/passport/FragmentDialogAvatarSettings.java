/*
 * Fragment offering avatar actions: enlarge the current head image, cancel, take a photo or pick
 * one from the album. When changes are allowed, the camera and album buttons first request
 * permissions through PermissionX, then hand off to SystemPhotoAssist, whose results come back
 * through onActivityResult into the TargetInterface callbacks. A selected or captured image is
 * cropped, loaded by Glide as a circle-cropped bitmap, compressed to JPEG and uploaded through
 * PassportAPI. uploadListener receives the upload result, updates the account head image on
 * success and finishes the host activity, which must implement OnFragmentInteractionListener.
 */
package com.meltavex.passport;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.PassportRsp;
import com.brirotix.proto.UploadData;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.meltavex.passport.view.PassportAlert;
import com.meltavex.utilities.PlatformUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * {@link Fragment} subclass.
 * Use the {@link FragmentDialogAvatarSettings#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentDialogAvatarSettings extends Fragment implements View.OnClickListener,
        SystemPhotoAssist.TargetInterface {
    /**
     * Passed through fetch_permission_then_do into the permission callback to pick which picker
     * opens once everything is granted.
     */
    private final int CAMERA_TYPE = 1;
    private final int ALBUM_TYPE = 2;

    private OnFragmentInteractionListener mListener;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String HEAD_URL = "headUrl";
    private String headUrl = "";
    private static final String CAN_CHANGED = "canChanged";
    /**
     * Stays false when no arguments are set, which leaves the camera and album buttons disabled.
     */
    private boolean canChanged = false;
    private PassportAlert mConfirmAlert;
    /**
     * Circular default head drawable, used as the Glide placeholder while the cropped image loads.
     */
    private RoundedBitmapDrawable mHeadIcon;

    public FragmentDialogAvatarSettings() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments bundle rather than fields, so they are restored when the system
     * recreates the fragment with its arguments.
     */
    public static FragmentDialogAvatarSettings newInstance(String headUrl, boolean canChanged) {
        FragmentDialogAvatarSettings fragment = new FragmentDialogAvatarSettings();
        Bundle args = new Bundle();
        args.putString(HEAD_URL, headUrl);
        args.putBoolean(CAN_CHANGED, canChanged);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            headUrl = getArguments().getString(HEAD_URL);
            canChanged = getArguments().getBoolean(CAN_CHANGED);
        }
        mConfirmAlert = new PassportAlert(getContext(), R.style.PassportAlterDialog);
        // Registered here and unregistered in onDestroy with the same key and the same listener
        // instance, so upload results reach this fragment only while it exists.
        PassportAPI.getInstance().registerActionListerner("action_upload", uploadListener);
        Bitmap defaultHeadBitmap =
                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_pst_head);
        mHeadIcon =
                RoundedBitmapDrawableFactory.create(getContext().getResources(), defaultHeadBitmap);
        mHeadIcon.setCircular(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LayoutInflater newInflater = LayoutInflater.from(getContext());
        View view = newInflater.inflate(R.layout.comp_dialog_avatar_settings, null, false);
        Button enlargeButton = view.findViewById(R.id.avatar_enlarge);
        enlargeButton.setOnClickListener(this);

        Button cancelButton = view.findViewById(R.id.avatar_cancel);
        cancelButton.setOnClickListener(this);

        Button cameraBtn = view.findViewById(R.id.avatar_upload);
        Button albumBtn = view.findViewById(R.id.avatar_album);
        // Disabled buttons also lose their click listener and get the disabled text color; onClick
        // checks canChanged again as well.
        if (canChanged) {
            albumBtn.setEnabled(true);
            albumBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.pst_dialog_btn_text_color));
            albumBtn.setOnClickListener(this);
            cameraBtn.setEnabled(true);
            cameraBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.pst_dialog_btn_text_color));
            cameraBtn.setOnClickListener(this);
        } else {
            albumBtn.setEnabled(false);
            albumBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.pst_btn_disable_color));
            albumBtn.setOnClickListener(null);
            cameraBtn.setEnabled(false);
            cameraBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.pst_btn_disable_color));
            cameraBtn.setOnClickListener(null);
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks OnFragmentInteractionListener fails immediately, so later
        // mListener calls can assume the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears any progress indicator started by modifyHeadImage, then nulls mListener;
        // uploadListener checks that null to drop results that arrive after detaching.
        if (mListener != null)
            mListener.showProgress(false);
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_upload", uploadListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to SystemPhotoAssist, which calls back into
        // onImageSelected, onImageCaptured, onImageCropped or onImageSelectCancel.
        SystemPhotoAssist.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.avatar_enlarge) {
            // Enlarging works whether or not canChanged is set.
            mListener.launchLargeImageFragment(headUrl);
        } else if (id == R.id.avatar_upload) {
            if (canChanged) {
                require_camera();
            }
        } else if (id == R.id.avatar_album) {
            if (canChanged) {
                require_album();
            }
        }
        else if (id == R.id.avatar_cancel) {
            onBackPressed();
        }
    }

    private void onBackPressed() {
        getActivity().finish();
    }

    private void require_camera() {
        String explanation = "Camera permission is required for previewing and taking photos. "
                + "Storage permission is needed to save files.";
        fetch_permission_then_do(explanation, CAMERA_TYPE);
    }

    private void require_album() {
        // Uses the same explanation and the same permission list as the camera path; only the type
        // differs.
        String explanation = "Camera permission is required for previewing and taking photos. "
                + "Storage permission is needed to save files.";
        fetch_permission_then_do(explanation, ALBUM_TYPE);
    }

    private void fetch_permission_then_do(String explanation, final int type) {
        ArrayList<String> perms = new ArrayList<>();
        // From API 33 (TIRAMISU) image reading uses READ_MEDIA_IMAGES in place of
        // READ_EXTERNAL_STORAGE; camera is requested on both branches, even for the album.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.CAMERA);
            perms.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            perms.add(Manifest.permission.CAMERA);
        }
        PermissionX.init(getActivity())
                .permissions(perms)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        // explainReasonBeforeRequest shows this dialog with the denied permissions
                        // before the system prompt appears.
                        scope.showRequestReasonDialog(deniedList, explanation, "OK", "Cancel");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // If any permission is denied the callback does nothing: no picker opens
                        // and no message is shown.
                        if (allGranted) {
                            if (type == CAMERA_TYPE) {
                                openCamera();
                            }
                            else if (type == ALBUM_TYPE) {
                                openAlbum();
                            }
                        }
                    }
                });
    }

    void openAlbum() {
        SystemPhotoAssist.openAlbum(this);
    }

    void openCamera() {
        SystemPhotoAssist.openCamera(this);
    }

    private void start_crop_image(Uri path) {
        // On HarmonyOS 3 the crop step is skipped and the chosen image goes straight to
        // onImageCropped uncropped.
        if (PlatformUtil.isHarmonyOs3()) {
            onImageCropped(path);
        } else {
            SystemPhotoAssist.cropImage(FragmentDialogAvatarSettings.this, path);
        }
    }

    @Override
    public void onImageSelected(Uri path) {
        start_crop_image(path);
    }

    @Override
    public void onImageCropped(Uri path) {
        // Loaded as a bitmap and circle-cropped by CropCircleTransformation; skipMemoryCache(true)
        // stops Glide from serving a bitmap it already holds in memory for this Uri.
        Glide.with(this.getActivity())
                .load(path)
                .asBitmap()
                .placeholder(mHeadIcon)
                .skipMemoryCache(true)
                .transform(new CropCircleTransformation(getContext()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Reaching onResourceReady is what starts the upload; a failed load never
                        // calls modifyHeadImage.
                        modifyHeadImage(resource);
                    }
                });
    }

    @Override
    public void onImageCaptured(Uri path) {
        start_crop_image(path);
    }

    @Override
    public void onImageSelectCancel() {
        // Cancelling the picker ends the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private void modifyHeadImage(Bitmap bitmap) {
        // The progress shown here is hidden by uploadListener or by onDetach.
        mListener.showProgress(true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 means the least JPEG compression; the ".jpg" extension passed to upload
        // matches this format, and the size is the full byte array length.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] data = bos.toByteArray();
        PassportAPI.getInstance().upload(".jpg", data, data.length);
    }

    /**
     * Created once with the fragment, so the same instance is passed to both
     * registerActionListerner and unregisterActionListerner.
     */
    IPassportSDK.IActionListener uploadListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String jsonString) {
            // When the fragment is detached the result is ignored entirely, including the finish
            // call.
            if (mListener != null) {
                mListener.showProgress(false);
                PassportRsp<UploadData> rsp = PassportAPI.fromJson(jsonString, PassportRsp.class, UploadData.class);
                if (rsp == null) {
                    Toast.makeText(FragmentDialogAvatarSettings.this.getContext(), "Unknown error", Toast.LENGTH_SHORT).show();
                } else if (rsp.getCode() != 0) {
                    Toast.makeText(FragmentDialogAvatarSettings.this.getContext(), rsp.getPrompt(), Toast.LENGTH_SHORT).show();
                } else {
                    String url = rsp.getData().getUrl();
                    String sha1 = rsp.getData().getSha1();
                    // The account head image is changed only when the upload returns a non-empty
                    // URL; sha1 is passed along unchecked.
                    if (!TextUtils.isEmpty(url))
                        PassportAPI.getInstance().accountModifyHeadimage(url, sha1);
                }
                // Reached after any result while attached, success or failure, so the activity
                // always closes once an upload answers.
                onBackPressed();
            }
        }
    };
}
