package com.meltavex.passport;

import androidx.fragment.app.Fragment;

import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountSimpleData;

/**
 * Implemented by host activities; fragments use it for the API service, the progress dialog, the
 * toolbar title and navigation. ModifyHeadimgActivity and ModifyNickNameActivity return null from
 * every Fragment-returning method.
 */
public interface OnFragmentInteractionListener {
    public PassportAPIService getPassportAPIService();

    /**
     * true shows the host's progress dialog, false dismisses it.
     */
    public void showProgress(boolean shouldShow);
    public void setTitle(String title);

    public void launchLargeImageFragment(String headUrl);
    public void launchNicknameEditorFragment(String nickName);

    public void onLogout();

    public Fragment onLogin();
    public Fragment onLoginSuccess(String accountId, AccountAccesstoken accessData);

    public Fragment onRegister(String accountId);
    public Fragment onResetPassword(String accountId, String oldPassword, String newPassword);
    public Fragment onProfile();
    public Fragment onPassword(AccountSimpleData accountData);
    public Fragment onBind(String accountId, String accountType);
    public Fragment onDeleteDesc(String accountId, String accountType, String accountDesc);
    public Fragment onDeleteAccount(String accountId, String accountType, String accountDesc);
    public Fragment onShowIddList();
}
