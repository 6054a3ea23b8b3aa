/*
 * Hosts every passport screen as a fragment in R.id.login_container and serves as their
 * OnFragmentInteractionListener, switching screens, titles and one shared progress dialog for
 * them. On creation it builds the Retrofit service and waits on the platform. It then asks
 * PassportAPI synchronously whether a user is already logged in, which decides between the login
 * screen and the post-login route. After login, the user goes to the profile when the account has
 * a bound mobile and to the sign-up-and-bind screen otherwise. Login results and account deletion
 * arrive asynchronously through listeners registered with PassportAPI. Activity results are
 * forwarded to each enabled third-party login handler.
 */
package com.meltavex.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirotix.api.IPassportSDK;
import com.brirotix.platform.PlatformEngine;
import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountBindData;
import com.brirotix.proto.AccountLoginCheckData;
import com.brirotix.proto.AccountLoginData;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.app_config.params.ParamsConfig;
import com.meltavex.passport.third.PassportFacebookHandler;
import com.meltavex.passport.third.PassportHuaweiHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWeiboHandler;
import com.meltavex.passport.view.PassportAlert;

import java.util.Objects;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity
        implements OnFragmentInteractionListener,
        DialogInterface.OnCancelListener {
    // When set, the activity finishes right after a successful login instead of showing the profile
    private static final String PARAM_RETURN_AFTER_LOGIN = "return_after_login";
    private boolean mReturnAfterLogin;

    private Toolbar mToolbar;
    private PassportAPIService mService;

    /**
     * Set in onDestroy so that the login and check listeners leave the UI alone if they fire
     * afterwards.
     */
    private boolean mDestroying;
    /**
     * A single dialog, created in onCreate, serves every fragment through showProgress.
     */
    private PassportAlert mProgressDialog;
    /**
     * Becomes true once checkListener gets an answer and false again in onLogout. While it is
     * false, cancelling the progress dialog also backs out of the activity through onCancel.
     */
    private boolean mIsShowFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller start this activity from a context that is not an
     * activity.
     */
    public static Intent newIntent(Context context, boolean return_after_login) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM_RETURN_AFTER_LOGIN, return_after_login);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In safety mode, FLAG_SECURE keeps the window's content out of screenshots and non-secure
        // displays.
        if(PassportConfig.get_instance().is_in_safety_mode()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_login);
        // Builds mService before anything else, since fragments fetch it through
        // getPassportAPIService.
        initHandlers();

        mIsShowFragment = false;
        mReturnAfterLogin = false;

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra defaults to true, so an intent not built by newIntent closes the
            // activity after login. A null intent leaves the flag false.
            mReturnAfterLogin = intent.getBooleanExtra(PARAM_RETURN_AFTER_LOGIN, true );
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.onBackPressed();
            }
        });

        // Both the Cancel button and any other cancel of the dialog end in onCancel, so both hide
        // the dialog and may leave the activity.
        if (null == mProgressDialog) {
            DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.onCancel(mProgressDialog.getDialog());
                }
            };
            mProgressDialog = new PassportAlert(this, R.style.PassportAlterDialog);
            mProgressDialog.setStyle(PassportAlert.STYLE_PROGRESS | PassportAlert.STYLE_NEGATIVE_BUTTON);
            mProgressDialog.setNegativeButton(getString(R.string.action_cancel), negativeButtonOnClickListener);
            mProgressDialog.setOnCancelListener(this);
        }

        mDestroying = false;
        PassportUtils.changeStatusbar(this, true, Color.alpha(0));

        // The IDD list request and the login check below are issued only after this call returns.
        PlatformEngine.wait_platform_initialized();

        PassportAPI.getInstance().getIddList();

        // accountLoginCheck answers synchronously with JSON. If a user is logged in, an access
        // token holding only the bind list is built, and the bind list's valid SNS types are
        // passed as the sns type ("" when there is no bind list). Otherwise, including when
        // parsing fails, the login screen is shown.
        PassportRsp<AccountLoginCheckData> rsp = PassportAPI.fromJson(PassportAPI.getInstance().accountLoginCheck(), PassportRsp.class, AccountLoginCheckData.class);
        if(rsp != null && rsp.getData() != null && rsp.getData().islogin()) {
            AccountAccesstoken access_token = new AccountAccesstoken();
            AccountBindData bindData = rsp.getData().getBindlist();
            access_token.setBindlist(bindData);
            String validTypes = (bindData == null) ? "" : bindData.getValidSnsType();
            onLoginSuccess(validTypes, access_token);
        }else {
            onLogin();
        }

        // Listeners are registered only after the first screen is chosen, and each is removed
        // again in onDestroy.
        PassportAPI.getInstance().registerActionListerner("action_account_login", loginListener);
        PassportAPI.getInstance().registerActionListerner("notify_host_logout", logoutListener);
        PassportAPI.getInstance().registerActionListerner("notify_host_account_delete", accountDelListener);
    }

    @Override
    public PassportAPIService getPassportAPIService() {
        return mService;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroying = true;
        PassportAPI.getInstance().unregisterActionListerner("action_account_login_check", checkListener);
        PassportAPI.getInstance().unregisterActionListerner("action_account_login", loginListener);
        PassportAPI.getInstance().unregisterActionListerner("notify_host_logout", logoutListener);
        PassportAPI.getInstance().unregisterActionListerner("notify_host_account_delete", accountDelListener);
    }

    /**
     * Handles a login-check answer, and does nothing once mDestroying is set. A negative code is
     * shown as a toast and closes the activity, while a positive non-zero code only hides the
     * progress dialog. Code 0 with a logged-in user takes the same post-login route as onCreate.
     */
    IPassportSDK.IActionListener checkListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            PassportRsp<AccountLoginCheckData> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountLoginCheckData.class);
            if (rsp == null) {
                return;
            }

            if (rsp.getCode() != 0) {
                if (!mDestroying) {
                    mIsShowFragment = true;
                    showProgress(false);
                    if (rsp.getCode() < 0) {
                        Toast toast = Toast.makeText(LoginActivity.this,
                                rsp.getPrompt(), Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    }
                }
            } else {
                if (!mDestroying) {
                    mIsShowFragment = true;
                    showProgress(false);
                    if (rsp.getData().islogin()) {

                        AccountAccesstoken access_token = new AccountAccesstoken();
                        AccountBindData bindData = rsp.getData().getBindlist();
                        access_token.setBindlist(bindData);

                        final String validTypes = (bindData == null) ? "" : bindData.getValidSnsType();
                        onLoginSuccess(validTypes, access_token);
                    }
                }
            }
        }
    };
    /**
     * Only successful logins are acted on here and failures are ignored. The sns type comes from
     * the login data's type, or "" when the response carries no login data.
     */
    private IPassportSDK.IActionListener loginListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            if(mDestroying){
                return;
            }
            PassportRsp<AccountAccesstoken> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountAccesstoken.class);
            if (rsp == null) {
                return;
            }
            if (rsp.getCode() == 0) {
                AccountLoginData login_data = rsp.getData().getLoginData();
                final AccountAccesstoken access_token = rsp.getData();
                final String snsType = (login_data == null) ? "" : login_data.getType();
                onLoginSuccess(snsType, access_token);
            }
        }
    };
    private IPassportSDK.IActionListener logoutListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            // nothing to do here
        }
    };
    /**
     * Once the host reports the account deleted, the whole activity is closed.
     */
    private IPassportSDK.IActionListener accountDelListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each third-party bit that PassportUtils.is_third_party_used reports as enabled passes
        // the result to its handler. Several bits can be enabled at once, so one result may reach
        // more than one handler.
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_FACEBOOK)) {
            PassportFacebookHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_TWITTER)) {
            PassportTwitterHandler.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        }
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_WEIBO)) {
            PassportWeiboHandler.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        }
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_HUAWEI)) {
            PassportHuaweiHandler.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Hides the dialog first. Until a login-check answer has set mIsShowFragment, cancelling
        // also leaves through onBackPressed.
        showProgress(false);
        if (!mIsShowFragment)
            onBackPressed();
    }

    private void initHandlers() {
        // The service talks to PassportAPI.getServerUrl, and GsonConverterFactory maps JSON bodies
        // to the types declared on PassportAPIService.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PassportAPI.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mService = retrofit.create(PassportAPIService.class);
    }

    @Override
    public void showProgress(boolean shown) {
        // mProgressDialog is created in onCreate, so this must not be called before that.
        if (shown) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void setTitle(String title) {
        mToolbar.setTitle(title);
    }

    @Override
    public Fragment onLogin() {
        // The login screen replaces whatever is shown without a back stack entry, so Back from it
        // leaves the activity.
        FragmentLogin fragment = FragmentLogin.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.commit();

        return fragment;
    }

    @Override
    public Fragment onLoginSuccess(String snsType, AccountAccesstoken accessToken) {
        // A bound mobile number is what leads to the profile. A null token or null bind list
        // counts as unbound and opens the bind screen with the same snsType.
        if (accessToken != null && (null != accessToken.getBindlist()) && accessToken.getBindlist().isBindMobile())
            return onProfile();

        FragmentSignupLoginBind fragment;
        fragment = FragmentSignupLoginBind.newInstance(snsType, getString(R.string.action_binding));

        FragmentManager mgr = getSupportFragmentManager();
        // Clearing the whole back stack first means Back from the bind screen cannot return to the
        // login or registration screens beneath it.
        mgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.commit();

        return fragment;
    }

    @Override
    public Fragment onProfile() {
        // There are three outcomes. With mReturnAfterLogin the activity closes and null is
        // returned. When the "OnProfile" parameter equals "true", nothing is shown and null is
        // returned. Otherwise the profile replaces the container after the back stack is cleared.
        // Objects.equals treats a missing parameter as not "true".
        if (this.mReturnAfterLogin) {
            finish();
            return null;
        } else if (Objects.equals(ParamsConfig.get_params("OnProfile"), "true")) {
            return null;
        } else {
            FragmentProfile fragment = FragmentProfile.newInstance();
            FragmentManager mgr = getSupportFragmentManager();
            mgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = mgr.beginTransaction();
            transaction.replace(R.id.login_container, fragment);
            transaction.commit();

            return fragment;
        }
    }

    @Override
    public Fragment onDeleteDesc(String account, String nickname, String headImgUrl) {
        FragmentDeleteDesc fragment = FragmentDeleteDesc.newInstance(account, nickname, headImgUrl);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        // Screens opened this way are pushed under their class simple name, so Back returns to the
        // screen that opened them.
        transaction.addToBackStack(FragmentDeleteDesc.class.getSimpleName());
        transaction.commit();

        return fragment;
    }

    @Override
    public Fragment onDeleteAccount(String account, String nickname, String headImgUrl) {
        FragmentDeleteAccount fragment = FragmentDeleteAccount.newInstance(account, nickname, headImgUrl);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentDeleteAccount.class.getSimpleName());
        transaction.commit();

        return fragment;
    }

    @Override
    public Fragment onPassword(AccountSimpleData accountData) {
        FragmentPassword fragment = FragmentPassword.newInstance(accountData);
        FragmentManager mgr = getSupportFragmentManager();
        // Any earlier password screen and everything above it are popped at once before the new
        // one is pushed, so repeated calls keep one entry. For example, with [Password] on the
        // stack, a second call pops it and pushes the new one, leaving a single entry.
        mgr.popBackStackImmediate(FragmentPassword.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentPassword.class.getSimpleName());
        transaction.commit();

        return fragment;
    }

    @Override
    public Fragment onRegister(String account) {
        FragmentRegister fragment = FragmentRegister.newInstance(account);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentRegister.class.getSimpleName());
        transaction.commit();

        return fragment;
    }
    @Override
    public Fragment onResetPassword(String account, String nickname, String headImgUrl) {
        FragmentResetPassword fragment = FragmentResetPassword.newInstance(account, nickname, headImgUrl);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentResetPassword.class.getSimpleName());
        transaction.commit();

        return fragment;
    }

    @Override
    public Fragment onBind(String account, String title){
        FragmentBind fragment = FragmentBind.newInstance(account, title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentBind.class.getSimpleName());
        transaction.commit();

        return fragment;   
    }

    @Override
    public SortFragment onShowIddList() {
        // The toolbar title is set before the list is shown. The "iddlist" back stack name lets
        // Back return to the form that asked for a code.
        setTitle(getString(R.string.country_region_code));
        SortFragment fragment = SortFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack("iddlist");
        transaction.commit();

        return fragment;
    }

    @Override
    public void launchLargeImageFragment(String headUrl){
        FragmentLargeImage fragment = FragmentLargeImage.newInstance(headUrl);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentLargeImage.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void launchNicknameEditorFragment(String nickname) {
        FragmentNicknameEditor fragment = FragmentNicknameEditor.newInstance(nickname);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(FragmentNicknameEditor.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onLogout(){
        // Pops every pushed screen immediately, resets mIsShowFragment so that cancelling the
        // dialog leaves the activity again, then shows the login screen.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mIsShowFragment = false;
        onLogin();
    }


}
