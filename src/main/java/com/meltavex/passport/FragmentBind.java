/*
 * Binds an account to the current openid by reusing the FragmentRegister form. newInstance stores
 * the account, the openid used for the captcha, and an optional title; onCreateView restyles the
 * form sections and shows the bind prompt. attempt validates the input and sends an
 * AccountPasswordData with an encrypted password through PassportAPI.accountBind. The result
 * arrives asynchronously in bindlistListener, which is registered for "action_bind" in onCreate
 * and unregistered in onDestroy. On success the fragment leaves through the activity's back
 * handling; on failure it shows the prompt and focuses the password field.
 */
package com.meltavex.passport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountBindData;
import com.brirotix.proto.AccountPasswordData;
import com.brirotix.proto.PassportRsp;

public class FragmentBind extends FragmentRegister {

    public static FragmentBind newInstance(String account, String title) {
        FragmentBind fragment = new FragmentBind();
        Bundle args = new Bundle();
        args.putString("param_account", account);
        args.putString("param_captcha_account", PassportAPI.getOpenid());
        args.putString("param_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matching registration in onCreate and unregistration in onDestroy keeps the callback
        // active only while the fragment exists.
        PassportAPI.getInstance().registerActionListerner("action_bind", bindlistListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_bind", bindlistListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (TextUtils.isEmpty(mTitle)) {
            mListener.setTitle(getString(R.string.action_binding));
        } else {
            mListener.setTitle(mTitle);
        }
        // The sections stack into one rounded group. When the mobile form is visible it takes the
        // rounded top and the captcha section sits in the middle; otherwise the captcha section is
        // the top. The password section is always the rounded bottom.
        if (mMobileEditForm.getVisibility() == View.VISIBLE) {
            mMobileEditForm.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_top_rounded));
            view.findViewById(R.id.captcha_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle));
        } else {
            view.findViewById(R.id.captcha_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_top_rounded));
        }

        view.findViewById(R.id.verification_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle));
        view.findViewById(R.id.password_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_bottom_rounded));
        view.findViewById(R.id.prompt_bind).setVisibility(View.VISIBLE);
        return view;
    }

    private IPassportSDK.IActionListener bindlistListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            // If mListener is null, the result is dropped and the progress dialog is not hidden.
            if (mListener != null) {
                mListener.showProgress(false);
                PassportRsp rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountBindData.class);
                // A reply that can't be parsed shows a generic message, not a server prompt.
                if (null == rsp) {
                    mPasswordView.requestFocus();
                    showErrorMsg("Unknown error");
                    return;
                }

                // Only code 0 counts as success.
                if (rsp.getCode() != 0) {
                    mPasswordView.requestFocus();
                    showErrorMsg(rsp.getPrompt());
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
    };

    @Override
    protected void attempt() {
        // Clears any earlier message before validating again.
        showErrorMsg("");
        String passwordStr = mPasswordView.getText().toString();
        String captchaStr = mCaptchaText.getText().toString();
        String verificationStr = mVerificationText.getText().toString();

        int error;
        View focusView = null;
        boolean cancel = false;

        // The checks all run, and each later failure overwrites the message and the focus target.
        // For example, an invalid password together with an empty captcha shows the captcha error
        // and focuses the captcha field.
        if ((error = PassportUtils.isPasswordValid(passwordStr)) != 0) {
            showErrorMsg(getString(error));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(verificationStr)) {
            showErrorMsg(getString(R.string.error_verification_required));
            focusView = mVerificationText;
            cancel = true;
        }

        // The captcha needs both typed text and loaded mCaptchaData.
        if (TextUtils.isEmpty(captchaStr) || mCaptchaData == null) {
            showErrorMsg(getString(R.string.error_captcha_required));
            focusView = mCaptchaText;
            cancel = true;
        }

        String username = checkAccount();
        // An empty result from checkAccount cancels and moves focus to mMobileView; it runs last,
        // so it wins the focus.
        if (TextUtils.isEmpty(username)) {
            cancel = true;
            focusView = mMobileView;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // This progress display is hidden in bindlistListener when the bind result comes back.
            mListener.showProgress(true);
            AccountPasswordData target = new AccountPasswordData();
            target.setUsername(username);
            target.setCaptcha_code(captchaStr);
            target.setCode(verificationStr);
            // The password is sent only after passing through PassportUtils.encryption, never as
            // typed.
            target.setAuthorcode(PassportUtils.encryption(passwordStr));
            PassportAPI.getInstance().accountBind(target, PassportAPI.getOpenid());
        }
    }
}
