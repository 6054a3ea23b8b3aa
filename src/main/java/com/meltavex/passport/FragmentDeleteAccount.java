/*
 * Runs an account-deletion screen that asks for a captcha, an SMS code and a password before it
 * submits a delete request. On creation it registers five result listeners with the PassportAPI
 * singleton and asks whether the account exists; that reply supplies the salt used later. When an
 * account was passed in, the view then requests a captcha image. Tapping the SMS button first
 * verifies the typed captcha, and only a successful verification sends the SMS and starts a
 * 120-second countdown. Deletion checks all three fields, asks for confirmation, and on success
 * hands control to the host's logout, while every message shares one text view.
 */
package com.meltavex.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.CaptchaData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.passport.view.CountdownButton;
import com.meltavex.passport.view.PassportAlert;

/**
 * The host context must implement OnFragmentInteractionListener, otherwise onAttach throws, and
 * every result listener treats a null mListener as detached and drops the result.
 */
public class FragmentDeleteAccount extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance; onCreate reads only the account key.
     */
    static final String ARG_ACCOUNT = "param_account";
    static final String ARG_NICKNAME = "param_nickname";
    static final String ARG_HEADIMAGE_URL = "param_headimg_url";
    /**
     * Fixed in onCreate and passed unchanged to generateSms.
     */
    private String mTpid;
    private String mArgAccount;

    private CheckSoftInputLayout mRootView;
    private ScrollView mScrollView;
    private LinearLayout mDeleteContainer;

    TextView mCaptchaText;
    ImageButton mCaptchaImage;
    EditText mPasswordView;
    CheckBox mPasswordEye;

    TextView mVerificationText;
    CountdownButton mVerificationBtn;
    private Button mDeleteBtn;
    private TextView mErrorView;

    private PassportAlert mConfirmAlert;

    private OnFragmentInteractionListener mListener;

    /**
     * Holds the last captcha whose reply had code 0, a non-empty image and a non-empty uuid; it
     * stays null until then, and getSms and prepareDeleteAccount refuse to go on while it is null.
     */
    CaptchaData mCaptchaData;
    /**
     * These four values are sent by deleteAccount: the first three are copied from the inputs at
     * submit time, and msalt comes from the account-exist reply and stays empty if that reply
     * fails.
     */
    private String mCaptchaCode = "";
    private String smsCode = "";
    private String password = "";
    private String msalt = "";
    public FragmentDeleteAccount() {
        // Required empty public constructor
    }

    /**
     * Keeps the values in the argument bundle so they are restored when the framework recreates
     * the fragment.
     */
    public static FragmentDeleteAccount newInstance(String account, String nickname, String headImageUrl) {
        FragmentDeleteAccount fragment = new FragmentDeleteAccount();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putString(ARG_NICKNAME, nickname);
        args.putString(ARG_HEADIMAGE_URL, headImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgAccount = bundle.getString(ARG_ACCOUNT);
        }
        mTpid = "1977814";
        // The listeners are registered before accountExist is called so that its reply has a
        // receiver; each one is a field, so onDestroy can unregister the very same instance.
        PassportAPI.getInstance().registerActionListerner("action_generate_captcha", captchaListener);
        PassportAPI.getInstance().registerActionListerner("action_verify_captcha", verifyCaptchaListener);
        PassportAPI.getInstance().registerActionListerner("action_generate_sms", smsListener);
        PassportAPI.getInstance().registerActionListerner("action_account_delete", accountDelListener);
        PassportAPI.getInstance().registerActionListerner("action_get_account_exist", existListener);
        PassportAPI.getInstance().accountExist(mArgAccount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate key for key, so the singleton keeps no reference
        // to this fragment after destruction.
        PassportAPI.getInstance().unregisterActionListerner("action_generate_captcha", captchaListener);
        PassportAPI.getInstance().unregisterActionListerner("action_verify_captcha", verifyCaptchaListener);
        PassportAPI.getInstance().unregisterActionListerner("action_generate_sms", smsListener);
        PassportAPI.getInstance().unregisterActionListerner("action_account_delete", accountDelListener);
        PassportAPI.getInstance().unregisterActionListerner("action_get_account_exist", existListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account, container, false);
        mScrollView = view.findViewById(R.id.delete_form);
        mDeleteContainer = view.findViewById(R.id.delete_container);

        // The keyboard-driven scrolling is set up only when the inflated root is a
        // CheckSoftInputLayout.
        if (view instanceof CheckSoftInputLayout) {
            mRootView = (CheckSoftInputLayout) view;
            // Scroll the form into view when the soft keyboard shrinks the layout, back to top when it grows
            mRootView.setOnResizeListener(new CheckSoftInputLayout.OnResizeListener() {
                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                    // A shrinking height means the keyboard appeared. Both pending runnables are
                    // removed first so only the latest direction runs, and the 50 ms delay runs
                    // the scroll after this resize pass.
                    if (h < oldh) {
                        mScrollView.removeCallbacks(focuse_down_runnable);
                        mScrollView.removeCallbacks(focuse_up_runnable);
                        mScrollView.postDelayed(focuse_down_runnable, 50);
                    } else {
                        mScrollView.removeCallbacks(focuse_down_runnable);
                        mScrollView.removeCallbacks(focuse_up_runnable);
                        mScrollView.postDelayed(focuse_up_runnable, 50);
                    }
                }
            });
        }
        // onAttach runs before onCreateView, so mListener is already set here or attachment would
        // have thrown.
        mListener.setTitle("");

        mCaptchaText = view.findViewById(R.id.captcha_text);
        mCaptchaImage = view.findViewById(R.id.captcha_image);
        mCaptchaImage.setOnClickListener(this);

        mVerificationText = view.findViewById(R.id.verification_text);
        mVerificationBtn = view.findViewById(R.id.verification_button);
        mVerificationBtn.setOnClickListener(this);

        mPasswordView = view.findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returning true consumes the login action and the IME_NULL (Enter key) event, so
                // they do nothing in this field; other actions fall through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });

        mPasswordEye = view.findViewById(R.id.password_eye);
        mPasswordEye.setOnClickListener(this);
        // Without an account there is nothing to request a captcha for, so the image stays empty
        // until it is tapped.
        if(!TextUtils.isEmpty(mArgAccount))
            getCaptcha();

        mDeleteBtn = view.findViewById(R.id.delete_button);
        mDeleteBtn.setOnClickListener(this);

        mErrorView = view.findViewById(R.id.error_text);
        // One dialog is created per view and reused by every delete confirmation.
        mConfirmAlert = new PassportAlert(getContext(), R.style.PassportAlterDialog);

        // Empty input clears the text and cancels any pending timeout, so the form starts blank.
        showErrorMsg("");
        // The three input rows form one stacked card: a top-rounded row, a plain middle row and a
        // bottom-rounded row.
        view.findViewById(R.id.captcha_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_top_rounded));
        view.findViewById(R.id.verification_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle));
        view.findViewById(R.id.password_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_bottom_rounded));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Progress is hidden before the reference is dropped, and afterwards the result listeners
        // see null and ignore late replies.
        if(mListener != null) {
            mListener.showProgress(false);
            mListener = null;
        }
    }

    private IPassportSDK.IActionListener accountDelListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String result) {
            // The reply carries a numeric status where a negative value means failure. For
            // example, status -10 replaces the server prompt with the network message, while any
            // status of zero or above hides progress and triggers the host's logout.
            JSONObject jobj = JSONObject.parseObject(result);
            Integer code = jobj.getInteger("status");
            if(code < 0) {
                String prompt = jobj.getString("prompt");

                String errormsg = prompt;
                if(mListener != null)
                   mListener.showProgress(false);

                // -10: network error
                if(code == -10)
                    errormsg = "Oops, there seems to be a problem with network connection. Please try again.";

                showErrorMsg(errormsg);
            } else {
                if(mListener != null) {
                    mListener.showProgress(false);
                    mListener.onLogout();
                }
            }
        }
    };


    IPassportSDK.IActionListener captchaListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String result) {
            // A detached fragment ignores the reply.
            if(mListener == null)
                ;
            else {
                PassportRsp<CaptchaData> rsp = PassportAPI.fromJson(result, PassportRsp.class, CaptchaData.class);
                if (rsp == null) {
                    showErrorMsg("UNKNOW ERROR!");
                } else if (rsp.getCode() != 0 || TextUtils.isEmpty(rsp.getData().getImage()) || TextUtils.isEmpty(rsp.getData().getUuid())) {
                    showErrorMsg(rsp.getPrompt());
                } else {
                    mCaptchaData = rsp.getData();
                    // The image string is turned into a bitmap by PassportUtils; a null bitmap
                    // leaves the current image in place.
                    Bitmap b = PassportUtils.stringtoBitmap(mCaptchaData.getImage());
                    if (b != null)
                        mCaptchaImage.setImageBitmap(b);
                }
            }
        }
    };

    IPassportSDK.IActionListener smsListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String result) {
            if(mListener == null)
                ;
            else {
                // Only failures are acted on: stopping the countdown lets the user ask again at
                // once, while on success the countdown started by verifyCaptchaListener keeps
                // running.
                PassportRsp<Object> rsp = PassportAPI.fromJson(result, PassportRsp.class, Object.class);
                if (rsp == null) {
                    showErrorMsg("UNKNOW ERROR!");
                    mVerificationBtn.stopCountdown();
                } else {
                    if(rsp.getCode() != 0) {
                        showErrorMsg(rsp.getPrompt());
                        mVerificationBtn.stopCountdown();
                    }
                }
            }
        }
    };

    IPassportSDK.IActionListener verifyCaptchaListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String result) {
            if(mListener == null)
                ;
            else {
                // Progress is hidden whatever the outcome, before the reply is parsed.
                mListener.showProgress(false);
                PassportRsp<Object> rsp = PassportAPI.fromJson(result, PassportRsp.class, Object.class);
                if (rsp == null) {
                    showErrorMsg("UNKNOW ERROR!");
                } else {
                    if(rsp.getCode() != 0) {
                        showErrorMsg(rsp.getPrompt());
                    } else {
                        // The captcha code captured by getSms and the stored uuid are both needed,
                        // because generateSms sends them together with the account.
                        if(!TextUtils.isEmpty(mCaptchaCode) && mCaptchaData != null) {
                            PassportAPI.getInstance().generateSms(mCaptchaData.getUuid(), mCaptchaCode, mArgAccount, mTpid);
                            mVerificationBtn.startCountdown(120, getString(R.string.countdown));
                            int len = mArgAccount.length();
                            // Only the last four characters are shown; for example, an
                            // 11-character account ending in 6789 gives len 11, substring(7) and
                            // the text "****6789".
                            String msg = String.format("Verification code has been sent to ****%s", mArgAccount.substring(len - 4));
                            showTipMsg(msg);
                        } else
                            showErrorMsg(getString(R.string.error_captcha_required));

                    }
                }
            }
        }
    };

    private IPassportSDK.IActionListener existListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String result) {
            if(mListener == null)
                ;
            else {
                PassportRsp<AccountSimpleData> rsp = PassportAPI.fromJson(result, PassportRsp.class, AccountSimpleData.class);
                if (rsp == null) {
                    showErrorMsg("UNKNOW ERROR!");
                } else if (rsp.getCode() != 0) {
                    showErrorMsg(rsp.getPrompt());
                } else {
                    // Kept for deleteAccount, which sends it along with the password.
                    msalt = rsp.getData().getSalt();
                }
            }
        }
    };


    Runnable focuse_down_runnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls down by the container's top offset within its parent, so the delete form
            // moves up above the keyboard.
            mScrollView.smoothScrollBy(0, (int) mDeleteContainer.getY());
        }
    };

    Runnable focuse_up_runnable = new Runnable() {
        @Override
        public void run() {
            // Returns to the top once the keyboard is gone.
            mScrollView.smoothScrollTo(0, 0);
        }
    };

    private void deleteAccount() {
        // Sends the values captured by prepareDeleteAccount, and the outcome arrives through
        // accountDelListener.
        PassportAPI.getInstance().accountDelete(mArgAccount, smsCode, mCaptchaCode, msalt, password);
    }

    private void prepareDeleteAccount() {
        showErrorMsg("");
        boolean cancel = false;
        View focusView = null;

        // All three fields are read first, and the captured values are kept even when validation
        // fails.
        mCaptchaCode = mCaptchaText.getText().toString();
        smsCode = mVerificationText.getText().toString();
        password = mPasswordView.getText().toString();

        // Checks run in the order password, SMS, captcha, and each failure overwrites the message
        // and focus target, so the last one wins; for example, an empty captcha and an empty
        // password show the captcha error and focus the captcha field.
        if(TextUtils.isEmpty(password) || password == null) {
            focusView = mPasswordView;
            cancel = true;
            showErrorMsg(getString(R.string.error_passport_required));
        }

        if(TextUtils.isEmpty(smsCode)) {
            focusView = mVerificationText;
            cancel = true;
            showErrorMsg(getString(R.string.error_verification_required));
        }

        if(TextUtils.isEmpty(mCaptchaCode) || mCaptchaData == null) {
            focusView = mCaptchaText;
            cancel = true;
            showErrorMsg(getString(R.string.error_captcha_required));
        }

        // focusView is set whenever cancel is true, because each check sets both.
        if(cancel)
            focusView.requestFocus();
        else {
            DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons share this listener, but only the positive one shows progress
                    // and sends the request.
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        mListener.showProgress(true);
                        deleteAccount();
                    }
                }
            };

            // The style flags are OR-ed together to enable both the message and the positive
            // button.
            mConfirmAlert.setStyle(PassportAlert.STYLE_MESSAGE | PassportAlert.STYLE_POSITIVE_BUTTON)
                    .setMessage(getString(R.string.delete_account_confirm))
                    .setPositiveButton(getString(R.string.button_confirm), dlgListener)
                    .setNegativeButton(getString(R.string.button_cancel), dlgListener)
                    .show();
        }
    }

    /**
     * A non-empty message is shown in the error colour and restarts a single 5-second timer that
     * clears it; an empty message clears the text and cancels the timer.
     */
    private void showErrorMsg(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            mErrorView.setText(msg);
            mErrorView.setTextColor(getResources().getColor(R.color.pst_error_text_color));
            mErrorView.removeCallbacks(errormsgTimeout);
            mErrorView.postDelayed(errormsgTimeout, 5000);
        } else  {
            mErrorView.setText("");
            mErrorView.removeCallbacks(errormsgTimeout);
        }
    }

    /**
     * Cancelling the timer keeps the tip on screen until another message replaces it; an empty tip
     * is ignored and leaves the current text as is.
     */
    private void showTipMsg(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            mErrorView.removeCallbacks(errormsgTimeout);
            mErrorView.setText(msg);
            mErrorView.setTextColor(getResources().getColor(R.color.pst_tip_text_color));
        }
    }

    /**
     * Posted by showErrorMsg, and each new error removes the old post first, so a message always
     * lasts a full five seconds.
     */
    private Runnable errormsgTimeout = new Runnable() {
        @Override
        public void run() {
            showErrorMsg("");
        }
    };

    private void getCaptcha() {
        // Each request replaces the captcha through captchaListener, which is why tapping the
        // image loads a fresh one.
        PassportAPI.getInstance().generateCaptcha(mArgAccount);
    }

    /**
     * Does not request the SMS itself: it verifies the typed captcha, and verifyCaptchaListener
     * sends the SMS only when that succeeds.
     */
    private void getSms() {
        View focusView = null;
        boolean cancel = false;

        mCaptchaCode = mCaptchaText.getText().toString();
        if(TextUtils.isEmpty(mCaptchaCode) || mCaptchaData == null) {
            focusView = mCaptchaText;
            cancel = true;
            showErrorMsg(getString(R.string.error_captcha_required));
        }

        if(cancel)
            focusView.requestFocus();
        else {
            PassportAPI.getInstance().verifyCaptcha(mCaptchaData.getUuid(), mCaptchaCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and any other id is ignored.
        if(R.id.captcha_image == v.getId()) {
            getCaptcha();
        } else if(v.getId() == R.id.verification_button) {
            getSms();
        } else if(R.id.delete_button == v.getId()) {
            prepareDeleteAccount();
        } else if(R.id.password_eye == v.getId()) {
            // When checked, the eye shows the password as plain text; when unchecked, it masks it
            // again.
            if(mPasswordEye.isChecked())
                mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
