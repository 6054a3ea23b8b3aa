/*
 * Drives a sign-up screen. It reads an optional preset account, captcha account, title, nickname,
 * avatar URL and a full-name flag from the arguments, builds the form from them, and takes the
 * user through loading an image captcha, verifying it, requesting an SMS code and submitting the
 * account. Requests go through the PassportAPI singleton, and replies come back as JSON strings to
 * five listeners registered by action name in onCreate and removed in onDestroy. The listeners and
 * click handlers share mCaptchaData and mCaptchaCode, so a captcha must be loaded before getSms or
 * attempt can go on, and only a verified captcha leads to the SMS request. After a successful
 * registration a non-cancelable dialog appears, and its button passes the returned account data to
 * the host.
 */
package com.meltavex.passport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountPasswordData;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.CaptchaData;
import com.brirotix.proto.IddData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.passport.view.CountdownButton;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 注册界面，可带参数：账号、昵称、头像、标题等.
 */
public class FragmentRegister extends Fragment implements View.OnClickListener, OnIddItemClickListener {
    /**
     * Its height, added to the nickname and account/avatar heights, sets how far
     * focuse_down_runnable scrolls.
     */
    View mLogoView;
    String mTitle;

    String mNickname;
    String mHeadImageUrl;
    /**
     * Circular default avatar built in onCreate, used as the Glide placeholder while mHeadImageUrl
     * loads.
     */
    RoundedBitmapDrawable mHeadIcon;
    TextView mNicknameView;
    View mAccountHeadimgForm;
    ImageView mHeadImageView;
    TextView mAccountView;

    View mMobileEditForm;
    AutoCompleteTextView mMobileView;
    TextView mIddView;
    Button mNextBtn;

    View mFullNameForm;
    TextView mTvFullName;
    TextView mCaptchaText;
    ImageButton mCaptchaImage;
    TextView mVerificationText;
    CountdownButton mVerificationBtn;

    EditText mPasswordView;
    CheckBox mPasswordEye;

    TextView mErrorView;

    OnFragmentInteractionListener mListener;

    /**
     * Current dialling-code entry: its rule validates a typed mobile and its code is put in front
     * of it. It starts as the default set in onCreate and is replaced in onItemClick.
     */
    IddData mIddData;
    /**
     * Captcha text saved by getSms so that verifyCaptchaListener can send it with the SMS request
     * once the server accepts it.
     */
    String mCaptchaCode;
    /**
     * Latest captcha from the server. It is null until captchaListener gets a reply with both an
     * image and a uuid, and its uuid ties the later verify and SMS calls to that image.
     */
    CaptchaData mCaptchaData;
    AlertDialog mSignupDialog;
    /**
     * Set by a successful register reply and handed to the host when the dialog button is pressed.
     */
    AccountSimpleData mAccountSimpleData;
    private ScrollView mScrollView;
    private CheckSoftInputLayout mRootView;

    /**
     * When non-empty, the account is fixed: the mobile row is hidden and this value is used
     * instead of typed input.
     */
    String mArgAccount;
    /**
     * When set, the captcha is requested for this value in place of mArgAccount.
     */
    String mArgCaptchaAccount;
    /**
     * Shows the full-name row and makes the field required in attempt.
     */
    boolean mArgFullName;
    /**
     * Set once in onCreate and sent with each SMS request.
     */
    String mTpid;

    static final String ARG_ACCOUNT = "param_account";
    static final String ARG_CAPTCHA_ACCOUNT = "param_captcha_account";
    static final String ARG_TITLE = "param_title";
    static final String ARG_NICKNAME = "param_nickname";
    static final String ARG_HEADIMAGE_URL = "param_headimg_url";
    static final String ARG_FULL_NAME = "param_full_name";

    //用于验证码
    IPassportSDK.IActionListener captchaListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String resultMsg) {
            // mListener is null before onAttach and after onDetach; a reply then is dropped
            // without touching any view.
            if (mListener == null) return;
            PassportRsp<CaptchaData> resp = PassportAPI.fromJson(resultMsg, PassportRsp.class, CaptchaData.class);
            if (resp == null){
                showErrorMsg("UNKNOW ERROR!");
            }else if(resp.getCode() == 0 && !TextUtils.isEmpty(resp.getData().getImage()) && !TextUtils.isEmpty(resp.getData().getUuid())){
                mCaptchaData = resp.getData();
                // The image arrives as a string and is turned into a bitmap; a null result leaves
                // the previous picture shown.
                Bitmap bitmap = PassportUtils.stringtoBitmap(mCaptchaData.getImage());
                if (bitmap != null)
                    mCaptchaImage.setImageBitmap(bitmap);
            }else {
                showErrorMsg(resp.getPrompt());
            }
        }
    };

    //用于校验码
    IPassportSDK.IActionListener smsListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String resultMsg) {
            if (mListener == null) return;
            // Only failures are handled; a code-0 reply leaves running the countdown started in
            // verifyCaptchaListener.
            PassportRsp resp = PassportAPI.fromJson(resultMsg, PassportRsp.class, Object.class);
            if (resp == null){
                showErrorMsg("UNKNOW ERROR!");
                // Stopping the countdown lets the user ask for a code again at once.
                mVerificationBtn.stopCountdown();
            }else if(resp.getCode() != 0){
                showErrorMsg(resp.getPrompt());
                mVerificationBtn.stopCountdown();
            }
        }
    };

    IPassportSDK.IActionListener registerListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String resultMsg) {
            if (mListener == null) return;
            // Every branch hides the progress indicator that attempt turned on.
            PassportRsp<AccountSimpleData> resp = PassportAPI.fromJson(resultMsg, PassportRsp.class, AccountSimpleData.class);
           if (resp == null){
                mListener.showProgress(false);
                // On failure, focus goes back to the password field for a retry.
                mPasswordView.requestFocus();
               showErrorMsg("UNKNOW ERROR!");
           }else if(resp.getCode() != 0){
               mListener.showProgress(false);
               mPasswordView.requestFocus();
               showErrorMsg(resp.getPrompt());
            }else{
               // The keyboard is hidden before the modal dialog appears.
               PassportUtils.hide_input_keyboard(getActivity());
               mListener.showProgress(false);
               // Stored before show, because the dialog button handled in onClick hands this value
               // to the host.
               mAccountSimpleData = resp.getData();
               mSignupDialog.show();
            }
        }
    };

    //校验码验证
    IPassportSDK.IActionListener verifySmsListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String resultMsg) {
            if (mListener == null) return;
            mListener.showProgress(false);
            // Progress is hidden first; only errors are shown and a success changes nothing here.
            PassportRsp resp = PassportAPI.fromJson(resultMsg, PassportRsp.class, Object.class);
            if (resp == null){
                showErrorMsg("UNKNOW ERROR!");
            }else if(resp.getCode() != 0){
                showErrorMsg(resp.getPrompt());
            }
        }
    };

    //验证码验证
    IPassportSDK.IActionListener verifyCaptchaListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String resultMsg) {
            if (mListener == null) return;
            mListener.showProgress(false);
            PassportRsp resp = PassportAPI.fromJson(resultMsg, PassportRsp.class, Object.class);
            if (resp == null){
                showErrorMsg("UNKNOW ERROR!");
            }else if(resp.getCode() != 0){
                showErrorMsg(resp.getPrompt());
            }else{
                // mCaptchaCode was stored by getSms just before verifyCaptcha. The SMS request
                // reuses the captcha uuid, that code, the account from checkAccount and mTpid, and
                // the button's countdown starts from 120.
                if(!TextUtils.isEmpty(mCaptchaCode) && mCaptchaData != null){
                    PassportAPI.getInstance().generateSms(mCaptchaData.getUuid(), mCaptchaCode, checkAccount(), mTpid);
                    mVerificationBtn.startCountdown(120, getString(R.string.countdown));
                }else{
                    showErrorMsg(getString(R.string.error_captcha_required));
                }
            }
        }
    };

    /**
     * Sets only the account and the full-name flag, so fragments made here always require a full
     * name and leave the other argument keys unset.
     */
    public static FragmentRegister newInstance(String account) {
        FragmentRegister fragment = new FragmentRegister();
        Bundle args =new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putBoolean(ARG_FULL_NAME,true);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentRegister() {
        // Required empty public constructor
    }


    /**
     * Runs when the root shrinks: it scrolls down past the logo, nickname and account/avatar rows
     * so the input rows move up.
     */
    Runnable focuse_down_runnable = new Runnable() {
        @Override
        public void run() {
            mScrollView.smoothScrollBy(0, mLogoView.getHeight()+ mNicknameView.getHeight()+ mAccountHeadimgForm.getHeight());
        }
    };

    /**
     * Runs when the root grows again and returns the form to its top.
     */
    Runnable focuse_up_runnable = new Runnable() {
        @Override
        public void run() {
            mScrollView.smoothScrollTo(0,0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reset before reading, so a missing bundle leaves the full-name row hidden.
        mArgFullName = false;
        if (bundle != null) {
            mArgAccount = bundle.getString(ARG_ACCOUNT);
            mArgCaptchaAccount = bundle.getString(ARG_CAPTCHA_ACCOUNT);
            mTitle = bundle.getString(ARG_TITLE);
            mNickname = bundle.getString(ARG_NICKNAME);
            mHeadImageUrl = bundle.getString(ARG_HEADIMAGE_URL);
            mArgFullName = bundle.getBoolean(ARG_FULL_NAME);
        }

        // Fixed value passed to every generateSms call.
        mTpid = "1977814";

        // Default entry: code "+86" with minimum length 11. Its rule string goes to
        // PassportUtils.isPhoneValid until the user picks another entry.
        mIddData = new IddData();
        mIddData.setCommon(true);
        mIddData.setIddcode("+86");
        mIddData.setEn("China");
        mIddData.setZh("中国");
        mIddData.setMinlength(11);
        mIddData.setRule("/^1[0-9]{10}$/");

        // getContext() is usable here because onAttach runs before onCreate.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_pst_head);
        mHeadIcon = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
        //圆形
        mHeadIcon.setCircular(true);

        // Each action name and instance here must match its unregister call in onDestroy, so
        // replies reach these listeners for the whole fragment lifetime and not just while the
        // view exists.
        PassportAPI.getInstance().registerActionListerner("action_generate_captcha", captchaListener);
        PassportAPI.getInstance().registerActionListerner("action_verify_captcha", verifyCaptchaListener);
        PassportAPI.getInstance().registerActionListerner("action_generate_sms", smsListener);
        PassportAPI.getInstance().registerActionListerner("action_verify_sms", verifySmsListener);
        PassportAPI.getInstance().registerActionListerner("action_register", registerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_generate_captcha", captchaListener);
        PassportAPI.getInstance().unregisterActionListerner("action_verify_captcha", verifyCaptchaListener);
        PassportAPI.getInstance().unregisterActionListerner("action_generate_sms", smsListener);
        PassportAPI.getInstance().unregisterActionListerner("action_verify_sms", verifySmsListener);
        PassportAPI.getInstance().unregisterActionListerner("action_register", registerListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view= inflater.inflate(R.layout.fragment_register, container, false);
        // The resize callback is set only when the layout root is a CheckSoftInputLayout;
        // otherwise no auto-scroll happens.
        if(root_view instanceof CheckSoftInputLayout) {
            mRootView = (CheckSoftInputLayout)root_view;
            mRootView.setOnResizeListener(new CheckSoftInputLayout.OnResizeListener() {
                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                    // A smaller height is treated as the keyboard opening. Both pending runnables
                    // are removed first, so only the latest direction runs, 50 ms later.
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

        mScrollView = root_view.findViewById(R.id.sign_form);
        //密码输入
        mPasswordView =  root_view.findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the layout's custom action id and IME_NULL submit the form; returning true
                // consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attempt();
                   return true;
                }
                return false;
            }
        });

        // mListener is already set, because onAttach runs before onCreateView.
        mListener.setTitle(getString(R.string.action_signup));

        mLogoView = root_view.findViewById(R.id.login_logo);
        //昵称
        mNicknameView = root_view.findViewById(R.id.nickname);
        //账号头像表单
        mAccountHeadimgForm = root_view.findViewById(R.id.account_headimg_form);
        mAccountView =  mAccountHeadimgForm.findViewById(R.id.account);
        mHeadImageView = mAccountHeadimgForm.findViewById(R.id.headimage);
        //手机输入
        mMobileEditForm = root_view.findViewById(R.id.mobile_edit_form);
        mFullNameForm = root_view.findViewById(R.id.full_name_form);

        // Collects the visible form rows in order, so the first one can get the top-rounded
        // background below.
        ArrayList<Integer> visuiables = new ArrayList<>();

        // No preset account: the user types a mobile or email, so the mobile row is shown and
        // joins the rounded group.
        if (TextUtils.isEmpty(mArgAccount)){
            mNicknameView.setVisibility(View.GONE);
            mAccountHeadimgForm.setVisibility(View.GONE);
            mMobileEditForm.setVisibility(View.VISIBLE);
            visuiables.add(R.id.mobile_edit_form);
        }else{
            mNicknameView.setVisibility(View.VISIBLE);
            // The preset account is shown masked, either in the greeting when there is no nickname
            // or in the account row when there is one.
            String phoneNum = PassportUtils.desensitized_phone_number(mArgAccount);
            if(TextUtils.isEmpty(mNickname)){
                mAccountHeadimgForm.setVisibility(View.GONE);
                mNicknameView.setText(String.format(getString(R.string.hi_nickname), phoneNum));
            }else{
                mAccountHeadimgForm.setVisibility(View.VISIBLE);
                mNicknameView.setText(String.format(getString(R.string.hi_nickname),mNickname));
                mAccountView.setText(phoneNum);
                if (!TextUtils.isEmpty(mHeadImageUrl)) {
                    ImageView headImageView = mAccountHeadimgForm.findViewById(R.id.headimage);
                    // Loads the avatar cropped to a circle, with the circular default icon shown
                    // until the load finishes.
                    Glide.with( getContext() )
                            .load(mHeadImageUrl)
                            .placeholder(mHeadIcon)
                            .bitmapTransform( new CropCircleTransformation( getContext() ) )
                            .into(headImageView);
                }
            }
            mMobileEditForm.setVisibility(View.GONE);
        }

        //获取验证码
        if(!TextUtils.isEmpty(mArgAccount) || !TextUtils.isEmpty(mArgCaptchaAccount)) {
            // The captcha is fetched right away only when an account is already known; otherwise
            // it waits for a tap on the captcha image.
            getCaptcha();
        }

        //国际电话区号
        mIddView =  root_view.findViewById(R.id.idd_number);
        mIddView.setOnClickListener(this);

        //手机号码
        mMobileView =  root_view.findViewById(R.id.mobile);
        // Enables Next only while the text passes the current dialling-code rule. mNextBtn is
        // assigned further down, before any user edit can fire this.
        mMobileView.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(PassportUtils.isPhoneValid(charSequence.toString(), mIddData.getRule())) {
                    mNextBtn.setEnabled(true);
                }else{
                    mNextBtn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //信息提交按钮（本提交到账号注册）
        mNextBtn =  root_view.findViewById(R.id.next_button);
        // Next submits through attempt, the same path as the password editor action.
        mNextBtn.setOnClickListener(this);

        mTvFullName = root_view.findViewById(R.id.full_name_text);

        //验证码
        mCaptchaText =  root_view.findViewById(R.id.captcha_text);
        mCaptchaImage =  root_view.findViewById(R.id.captcha_image);
        mCaptchaImage.setOnClickListener(this);

        //校验码
        mVerificationText =  root_view.findViewById(R.id.verification_text);

        mVerificationBtn =  root_view.findViewById(R.id.verification_button);
        mVerificationBtn.setOnClickListener(this);

        //密码输入眼睛
        mPasswordEye =  root_view.findViewById(R.id.password_eye);
        mPasswordEye.setOnClickListener(this);

        //消息显示框
        mErrorView =  root_view.findViewById(R.id.error_text);

        // The full-name row joins the rounded group only when it is shown.
        if (mArgFullName){
            mFullNameForm.setVisibility(View.VISIBLE);
            visuiables.add(R.id.full_name_form);
        }else{
            mFullNameForm.setVisibility(View.GONE);
        }

        // Clears any message and removes any pending clear-message callback.
        showErrorMsg("");

        // The captcha and verification rows are always shown and always join the group.
        visuiables.add(R.id.captcha_form);
        visuiables.add(R.id.verification_form);

        // The first listed row gets the top-rounded background and the rest get plain ones. For
        // example, with no preset account and the full name on: mobile gets top, full name,
        // captcha and verification get plain, and the password row below always gets
        // bottom-rounded.
        boolean first = true;
        for(int viewId : visuiables){
            View itemView = root_view.findViewById(viewId);
            if (first){
                Drawable rect = ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_top_rounded);
                itemView.setBackground(rect);
                first = false;
            }else {
                Drawable rect = ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle);
                itemView.setBackground(rect);
            }
        }

        View itemView = root_view.findViewById(R.id.password_form);
        Drawable rect = ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_bottom_rounded);
        itemView.setBackground(rect);

        // Built once per fragment instance, so a recreated view reuses it; its button's clicks go
        // to onClick.
        if (mSignupDialog == null){
            LayoutInflater inflater1 = LayoutInflater.from(getContext());
            View dialog_view = inflater1.inflate(R.layout.comp_signup_success_dialog, null);
            dialog_view.findViewById(R.id.signup_next).setOnClickListener(this);
            mSignupDialog = new AlertDialog.Builder(getContext()).setView(dialog_view).setCancelable(false).create();
        }

        return root_view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other context makes attach fail with
        // a RuntimeException.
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
        mListener = null;
    }

    //**********************************************************************************************
    protected void showErrorMsg(String error_msg){
        // A non-empty message shows with a warning icon and clears itself after 5 seconds. The
        // timer is rescheduled on each message, so the latest message gets the full time.
        if (!TextUtils.isEmpty(error_msg)){
            mErrorView.setText(error_msg);
            Drawable warn= ContextCompat.getDrawable(getContext(),R.mipmap.ic_pst_warning);
            warn.setBounds(0, 0, warn.getMinimumWidth(), warn.getMinimumHeight());
            mErrorView.setCompoundDrawables(warn, null, null, null);
            mErrorView.removeCallbacks(errormsgTimeout);
            mErrorView.postDelayed(errormsgTimeout, 5*1000);
        }else{
            // An empty or null message clears the text and icon and cancels the pending timeout.
            mErrorView.setText("");
            mErrorView.setCompoundDrawables(null, null, null, null);
            mErrorView.removeCallbacks(errormsgTimeout);

        }
    }

    /**
     * An account passed in the arguments is used as is. Otherwise a typed email address is used as
     * typed and a typed mobile gets the IDD code with "+" turned into "00", e.g. "+86" plus
     * "13800000000" gives "008613800000000". An invalid entry returns the empty or null argument
     * value.
     */
    String checkAccount(){
        // Starts from the argument, so a preset account is returned without any check of typed
        // input.
        String account = mArgAccount;
        //检查手机号码
        if(TextUtils.isEmpty(mArgAccount)){
            String mobile = mMobileView.getText().toString();
            // An email is accepted as typed; only a mobile has to match the dialling-code rule.
            if(PassportUtils.isEmailValid(mobile) || PassportUtils.isPhoneValid(mobile, mIddData.getRule())) {
                //取消+号，用00代替+号
                account = PassportUtils.isEmailValid(mobile) ? mobile : mIddData.getIddcode().replace("+", "00") + mobile;
            }else{
                showErrorMsg(getString(R.string.error_invalid_mobile));
            }
        }
        return account;
    }

    /**
     * Returns null when no full name is required. When one is required, it returns the typed text,
     * which may be empty, in which case an error is also shown.
     */
    String check_fullname() {
        String full_name = null;
        if(mArgFullName) {
            full_name = mTvFullName.getText().toString();
            if(TextUtils.isEmpty(full_name)){
                showErrorMsg(getString(R.string.error_fullname_required));
            }
        }
        return full_name;
    }

    /**
     * With a good account and full name, the SMS code, captcha and password are all checked. Each
     * failure overwrites the message and the focus target, so the last failing check wins; a bad
     * password takes precedence over the others.
     */
    protected void attempt(){
        showErrorMsg("");

        String password = mPasswordView.getText().toString();
        String capachar = mCaptchaText.getText().toString();
        String smscode = mVerificationText.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // checkAccount and check_fullname may each show their own error before the branch below
        // picks the field to focus.
        String account = checkAccount();
        String full_name = check_fullname();
        if(TextUtils.isEmpty(account)){
            focusView = mMobileView;
            cancel = true;
        }else if(mArgFullName && TextUtils.isEmpty(full_name)){
            focusView = mTvFullName;
            cancel = true;
        }else {
            //校验码检查
            if(TextUtils.isEmpty(smscode)){
                showErrorMsg(getString(R.string.error_verification_required));
                focusView = mVerificationText;
                cancel = true;
            }
            //验证码检查
            if(TextUtils.isEmpty(capachar) || mCaptchaData == null){
                showErrorMsg(getString(R.string.error_captcha_required));
                focusView = mCaptchaText;
                cancel = true;
            }
            //密码是否合理判断
            int err = PassportUtils.isPasswordValid(password);
            if (err != 0){
                showErrorMsg(getString(err));
                focusView = mPasswordView;
                cancel = true;
            }
        }

        // cancel is set only together with a non-null focusView, so requestFocus always has a
        // target.
        if (cancel) {
            //有些字段不正确，显示错误信息，并将输入的焦点转到不正确的输入框上。
            focusView.requestFocus();
        }else{
            //显示进度
            mListener.showProgress(true);
            //密码加密
            String authorcode = PassportUtils.encryption(password);
            AccountPasswordData accountData = new AccountPasswordData();
            accountData.setUsername(account);
            accountData.setCaptcha_code(capachar);
            accountData.setCode(smscode);
            accountData.setPassword(password);
            accountData.setAuthorcode(authorcode);
            // The full name is sent only when the argument asked for it.
            if(mArgFullName) {
                accountData.setFull_name(full_name);
            }
            //执行注册
            PassportAPI.getInstance().accountRegister(accountData);
        }

    }

    /**
     * Posted on mErrorView by showErrorMsg; clearing through showErrorMsg also cancels any other
     * pending copy.
     */
    private Runnable errormsgTimeout=new Runnable() {
        @Override
        public void run() {
            showErrorMsg("");
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches by view id, including the dialog's signup_next button, whose listener was set
        // to this fragment.
        if (view.getId() == R.id.captcha_image) {
            getCaptcha();
        }else if(view.getId() == R.id.verification_button) {
            getSms();
        }else if(view.getId() == R.id.next_button) {
            //提交注册
            attempt();
        }else if(view.getId() == R.id.idd_number) {
            ((SortFragment)mListener.onShowIddList()).setOnIddItemClickListener(this);
        }else if(R.id.password_eye == view.getId()) {
            // The checkbox state has already toggled when the click arrives, so checked means the
            // password is shown.
            if (mPasswordEye.isChecked()) {
                //设置可见
                mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //设置不可见
                mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }else if(R.id.signup_next == view.getId()) {
            // The dialog is dismissed before the account data is handed to the host.
            mSignupDialog.dismiss();
            mListener.onPassword(mAccountSimpleData);
        }
    }

    /**
     * Picks the account in this order: mArgCaptchaAccount, then mArgAccount, then typed input
     * built as in checkAccount. An invalid typed entry shows an error, focuses the mobile field
     * and sends nothing.
     */
    private void getCaptcha(){
        String account = mArgAccount;
        if(!TextUtils.isEmpty(mArgCaptchaAccount)) {
            account = mArgCaptchaAccount;
        }else if(TextUtils.isEmpty(mArgAccount)){
            String mobile = mMobileView.getText().toString();
            if(PassportUtils.isEmailValid(mobile) || PassportUtils.isPhoneValid(mobile, mIddData.getRule())) {
                //取消+号，用00代替+号
                account = PassportUtils.isEmailValid(mobile) ? mobile : mIddData.getIddcode().replace("+", "00") + mobile;
            }else{
                showErrorMsg(getString(R.string.error_invalid_mobile));
                mMobileView.requestFocus();
                return;
            }
        }

        // The reply arrives in captchaListener, which replaces mCaptchaData and the image.
        PassportAPI.getInstance().generateCaptcha(account);
    }

    /**
     * Only starts the captcha check; the SMS itself is requested by verifyCaptchaListener once the
     * server accepts the captcha.
     */
    private void getSms(){
        String captcha = mCaptchaText.getText().toString();
        View focusView = null;
        boolean cancel = false;

        if(TextUtils.isEmpty(captcha) || mCaptchaData == null) {
            showErrorMsg(getString(R.string.error_captcha_required));
            focusView = mCaptchaText;
            cancel = true;
        }
        // Stored even when empty, so the listener sends exactly what was typed at this tap.
        mCaptchaCode = captcha;

        String account = checkAccount();
        // An account error sets focus after the captcha check, so the mobile field gets focus when
        // both fail.
        if(TextUtils.isEmpty(account)){
            focusView = mMobileView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // mCaptchaData is non-null here, because a null value would have set cancel.
            PassportAPI.getInstance().verifyCaptcha(mCaptchaData.getUuid(), captcha);
        }

    }

    @Override
    public void onItemClick(IddData data) {
        // The new rule and code apply to later validation only. Text already typed is not checked
        // again, so Next keeps its state until the next edit; the list is popped off the back
        // stack before the code label is updated.
        mIddData = data;
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        mIddView.setText(mIddData.getIddcode());
    }

}
