/*
 * Contract that a passport host activity fulfils for its fragments: access to the API service,
 * control of the progress dialog and title, switching to image or nickname screens, and
 * account-flow callbacks. Each Fragment-returning callback yields the fragment for the next step.
 */
package com.meltavex.passport;

import androidx.fragment.app.Fragment;

import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountSimpleData;

public interface OnFragmentInteractionListener {
    public PassportAPIService getPassportAPIService();

    public void showProgress(boolean shouldShow);
    public void setTitle(String title);

    public void launchLargeImageFragment(String headUrl);
    public void launchNicknameEditorFragment(String nickName);

    public void onLogout();

    /**
     * Both host activities in this document return null from every Fragment-returning callback.
     */
    public Fragment onLogin();
    public Fragment onLoginSuccess(String snsType, AccountAccesstoken accessToken);

    public Fragment onRegister(String account);
    public Fragment onResetPassword(String account, String nickname, String headImgUrl);
    public Fragment onProfile();
    public Fragment onPassword(AccountSimpleData accountData);
    public Fragment onBind(String account, String title);
    public Fragment onDeleteDesc(String account, String nickname, String headImgUrl);
    public Fragment onDeleteAccount(String account, String nickname, String headImgUrl);
    public Fragment onShowIddList();
}
