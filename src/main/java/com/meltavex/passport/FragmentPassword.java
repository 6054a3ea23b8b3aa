/*
 * Handles the password step of login for an account that is already known: it shows the masked
 * account, a greeting with the nickname and the avatar, then sends the typed password and the
 * account's salt through PassportAPI.accountLogin. Account, nickname, avatar URL and salt arrive
 * in the arguments. Listeners for "action_account_login" and "action_reset_password" are
 * registered in onCreate and removed in onDestroy; a successful reset replaces mAccount and mSalt,
 * so the next attempt uses the new values. When the root is a CheckSoftInputLayout, the form
 * scrolls to the bottom when the view shrinks and to the top when it grows. The host must
 * implement OnFragmentInteractionListener.
 */
package com.meltavex.passport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.PassportRsp;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FragmentPassword extends Fragment implements View.OnClickListener{

    private static final String ARG_ACCOUNT = "param_account";
    private static final String ARG_NICKNAME = "param_nickname";
    private static final String ARG_HEADIMAGE_URL = "param_headimg_url";
    private static final String ARG_SALT = "param_salt";

    private String mAccount;
    private String mNickname;
    private String mHeadimgUrl;
    private OnFragmentInteractionListener mListener;
    private EditText mPasswordView;
    private TextView mErrorView;
    private TextView mForgotView;
    private CheckSoftInputLayout mRootView;
    /**
     * A circular default avatar built once in onCreate and used as Glide's placeholder while the
     * real avatar loads.
     */
    private RoundedBitmapDrawable mHeadIcon;

    private Button mNextBtn;
    private TextView mNicknameView;
    private ImageView mHeadImageView;
    private TextView mAccountView;
    private View mLogoView;
    private CheckBox mPasswordEye;
    private ScrollView mScrollView;
    /**
     * Sent to accountLogin together with the password; resetListener can replace it.
     */
    private String mSalt;

    public FragmentPassword() {
    }

    /**
     * The four account fields are copied into the bundle so they survive recreation; account must
     * not be null.
     */
    public static FragmentPassword newInstance(AccountSimpleData account) {
        FragmentPassword fragment = new FragmentPassword();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account.getAccount());
        args.putString(ARG_NICKNAME, account.getNickname());
        args.putString(ARG_HEADIMAGE_URL, account.getHeadimgurl());
        args.putString(ARG_SALT, account.getSalt());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAccount = getArguments().getString(ARG_ACCOUNT);
            mNickname = getArguments().getString(ARG_NICKNAME);
            mHeadimgUrl = getArguments().getString(ARG_HEADIMAGE_URL);
            mSalt = getArguments().getString(ARG_SALT);
        }

        // The bundled head image is wrapped in a circular RoundedBitmapDrawable so the placeholder
        // has the same round shape as the circle-cropped avatar.
        Bitmap head_bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_pst_head);
        mHeadIcon = RoundedBitmapDrawableFactory.create(getContext().getResources(), head_bitmap);
        mHeadIcon.setCircular(true);

        PassportAPI.getInstance().registerActionListerner("action_account_login", loginListener);
        PassportAPI.getInstance().registerActionListerner("action_reset_password", resetListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_account_login", loginListener);
        PassportAPI.getInstance().unregisterActionListerner("action_reset_password", resetListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_password, container, false);

        // Automatic scrolling is wired up only when the layout's root is a CheckSoftInputLayout;
        // any other root gets none.
        if(view instanceof CheckSoftInputLayout) {
            mRootView = (CheckSoftInputLayout) view;
            mRootView.setOnResizeListener(new CheckSoftInputLayout.OnResizeListener() {
                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                    // A smaller new height, such as 1800 becoming 1000 when the soft keyboard
                    // opens, scrolls to the bottom so the password field and button stay visible;
                    // any other change scrolls to the top. post runs the scroll after the current
                    // layout pass.
                    if (h < oldh) {
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    else {
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_UP);
                            }
                        });
                    }
                }
            });
        }

        // mListener is set in onAttach, which throws if the host lacks the interface.
        mListener.setTitle(getString(R.string.action_login));

        // Set up the login form.
        mPasswordView = view.findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom login action and IME_NULL, which comes with a hardware Enter key,
                // both submit; any other editor action is left to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attempt();
                    return true;
                }
                return false;
            }
        });

        mNextBtn = view.findViewById(R.id.next_button);
        mNextBtn.setOnClickListener(this);

        mScrollView = view.findViewById(R.id.login_form);

        mLogoView = view.findViewById(R.id.login_logo);
        mAccountView = view.findViewById(R.id.account);
        // Only the displayed text is masked; mAccount keeps the full value that is sent to login.
        String desensitized_account = PassportUtils.desensitized_phone_number(mAccount);
        mAccountView.setText(desensitized_account);
        mNicknameView = view.findViewById(R.id.nickname);
        // The hi_nickname string is a format pattern that takes the nickname.
        mNicknameView.setText(String.format(getString(R.string.hi_nickname), mNickname));
        mHeadImageView = view.findViewById(R.id.headimage);
        // An empty or null URL skips Glide, so the layout's own image stays; otherwise the
        // placeholder shows until the circle-cropped avatar loads.
        if(!TextUtils.isEmpty(mHeadimgUrl)) {
            Glide.with(getContext())
                    .load(mHeadimgUrl)
                    .placeholder(mHeadIcon)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(mHeadImageView);
        }

        mErrorView = view.findViewById(R.id.error_text);

        mForgotView = view.findViewById(R.id.forgot_password);
        mForgotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands account, nickname and avatar URL to the host; the reset result comes back
                // through resetListener.
                mListener.onResetPassword(mAccount, mNickname, mHeadimgUrl);
            }
        });

        mPasswordEye = view.findViewById(R.id.password_eye);
        mPasswordEye.setOnClickListener(this);

        showErrorMsg("");

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mListener null, both listeners ignore any reply that arrives later.
        mListener = null;
    }

    private void attempt() {
        showErrorMsg("");

        // Store values at the time of the login attempt.
        String password = mPasswordView.getText().toString();

        // Only emptiness is checked here; any non-empty password is sent, and the progress
        // indicator stays on until loginListener receives the reply.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.requestFocus();
            showErrorMsg(getString(R.string.error_invalid_password_s));
        } else {
            mListener.showProgress(true);
            PassportAPI.getInstance().accountLogin(mAccount, password, mSalt);
        }
    }

    //登录监听
    private IPassportSDK.IActionListener loginListener =
            new IPassportSDK.IActionListener() {

            // Does nothing while detached; otherwise it parses the reply into
            // PassportRsp<AccountAccesstoken> and hides progress on every path, adding "Unknown
            // error" for a null parse or the server's prompt for a non-zero code.
            @Override
            public void onActionResult(String action_result) {
                if (mListener != null) {
                    PassportRsp<AccountAccesstoken> pstrsp = PassportAPI.fromJson(action_result, PassportRsp.class, AccountAccesstoken.class);
                    if (pstrsp == null) {
                        mListener.showProgress(false);
                        showErrorMsg("Unknown error");
                        return;
                    }

                    int code = pstrsp.getCode();
                    if (code != 0) {
                        mListener.showProgress(false);
                        showErrorMsg(pstrsp.getPrompt());
                    } else {
                        mListener.showProgress(false);
                    }
                }
            }
        };

    /**
     * Only a parsed reply with code 0 changes state: the account and salt from its data replace
     * the fields used by attempt. No view is touched.
     */
    IPassportSDK.IActionListener resetListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String action_result) {
            if (mListener != null) {
                PassportRsp<AccountSimpleData> pstrsp = PassportAPI.fromJson(action_result, PassportRsp.class, AccountSimpleData.class);
                if (pstrsp != null) {
                    if (pstrsp.getCode() == 0) {
                        mAccount = pstrsp.getData().getAccount();
                        mSalt = pstrsp.getData().getSalt();
                    }
                }
            }

        }
    };


    /**
     * Works the same way as in the nickname editor: a non-empty message shows text and icon and
     * restarts the five-second clear, an empty one clears both and cancels it.
     */
    private void showErrorMsg(String errmsg) {

        if(!TextUtils.isEmpty(errmsg)) {
            mErrorView.setText(errmsg);
            Drawable warning = ContextCompat.getDrawable(getContext(), R.mipmap.ic_pst_warning);
            // Bounds must be set before setCompoundDrawables, or the icon is drawn at zero size.
            warning.setBounds(0, 0, warning.getMinimumWidth(), warning.getMinimumHeight());
            mErrorView.setCompoundDrawables(warning, null, null, null);

            mErrorView.removeCallbacks(errormsgTimeout);
            mErrorView.postDelayed(errormsgTimeout, 5000); // 5s后消除错误背景
        } else {
            mErrorView.setText("");
            mErrorView.setCompoundDrawables(null, null, null, null);

            mErrorView.removeCallbacks(errormsgTimeout);
        }
    }

    /**
     * Clears the error line when the five-second delay posted by showErrorMsg ends.
     */
    private Runnable errormsgTimeout = new Runnable() {
        @Override
        public void run() {
            showErrorMsg("");
        }
    };


    /**
     * The eye checkbox and the next button share this handler; any other view id is ignored.
     */
    @Override
    public void onClick(View v){
        if (R.id.password_eye == v.getId()) {
            // When checked, the password is shown as plain text through
            // HideReturnsTransformationMethod; unchecking masks it again.
            if(mPasswordEye.isChecked()){
                mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (R.id.next_button == v.getId()) {
            attempt();
        }
    }
}
