/*
 * Gates opening the album or camera of FragmentDialogAvatarSettings behind the storage-read and
 * camera permissions. Each WithPermissionCheck method calls the target directly when every
 * permission is held. Otherwise it either shows a rationale, handing over a PermissionRequest
 * whose proceed or cancel continues the flow, or asks the system with a request code. The fragment
 * must pass the system's answer to onRequestPermissionsResult, which uses that code to choose the
 * same action or a denial message.
 */
package com.meltavex.passport;

import c.a.PermissionRequest;
import c.a.PermissionUtils;

import java.lang.ref.WeakReference;

final class FragmentDialogAvatarSettingsPermissionsDispatcher {

  private static final int REQUEST_OPENALBUM = 0;

  private static final int REQUEST_OPENCAMERA = 1;

  /**
   * Both actions ask for the same two permissions, and all of them must be granted before the
   * action runs.
   */
  private static final String[] PERMISSION_OPENALBUM = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private FragmentDialogAvatarSettingsPermissionsDispatcher() {
  }

  static void openAlbumWithPermissionCheck(FragmentDialogAvatarSettings target) {
    // The permission check uses the fragment's activity, while the rationale check and the request
    // go through the fragment itself.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENALBUM)) {
      target.openAlbum();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENALBUM)) {
        target.showRationaleForExternal(new FragmentDialogAvatarSettingsOpenAlbumPermissionRequest(target));
      } else {
        // Request code 0 is how onRequestPermissionsResult later recognises this as an album
        // request, as opposed to 1 for the camera.
        target.requestPermissions(PERMISSION_OPENALBUM, REQUEST_OPENALBUM);
      }
    }
  }

  static void openCameraWithPermissionCheck(FragmentDialogAvatarSettings target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
        target.showRationaleForExternal(new FragmentDialogAvatarSettingsOpenCameraPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(FragmentDialogAvatarSettings target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENALBUM:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openAlbum();
        } else {
          // After a denial, a rationale flag that is now false means the user chose not to be
          // asked again, so the never-ask message is shown instead of the plain denial message.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENALBUM)) {
            target.showNeverAskForExternal();
          } else {
            target.showDeniedForExternal();
          }
        }
        break;
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
            target.showNeverAskForExternal();
          } else {
            target.showDeniedForExternal();
          }
        }
        break;
      // Codes other than 0 and 1 are ignored.
      default:
        break;
    }
  }

  private static final class FragmentDialogAvatarSettingsOpenAlbumPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending rationale from holding the fragment in memory, and once the
     * fragment is collected, proceed and cancel do nothing.
     */
    private final WeakReference<FragmentDialogAvatarSettings> weakTarget;

    private FragmentDialogAvatarSettingsOpenAlbumPermissionRequest(FragmentDialogAvatarSettings target) {
      this.weakTarget = new WeakReference<FragmentDialogAvatarSettings>(target);
    }

    @Override
    public void proceed() {
      FragmentDialogAvatarSettings target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_OPENALBUM, REQUEST_OPENALBUM);
    }

    @Override
    public void cancel() {
      FragmentDialogAvatarSettings target = weakTarget.get();
      if (target == null) return;
      // Declining the rationale shows the ordinary denial message, not the never-ask one.
      target.showDeniedForExternal();
    }
  }

  private static final class FragmentDialogAvatarSettingsOpenCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<FragmentDialogAvatarSettings> weakTarget;

    private FragmentDialogAvatarSettingsOpenCameraPermissionRequest(FragmentDialogAvatarSettings target) {
      this.weakTarget = new WeakReference<FragmentDialogAvatarSettings>(target);
    }

    @Override
    public void proceed() {
      FragmentDialogAvatarSettings target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }

    @Override
    public void cancel() {
      FragmentDialogAvatarSettings target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForExternal();
    }
  }
}
