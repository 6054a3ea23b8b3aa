/*
 * Shows the signed-in account's profile screen: avatar, nickname, masked phone number, optional
 * location label, and connect/disconnect rows for third-party accounts, plus password change,
 * account deletion and logout. Data comes from PassportAPI in two ways: cached JSON read
 * synchronously when the view is built, and JSON results delivered later to action listeners
 * registered by key in onCreate and removed in onDestroy. Every profile or bind result is merged
 * into the single mProfile object and then redrawn by updateProfile. Clicks either hand off to the
 * host activity through OnFragmentInteractionListener or start a bind, unbind or logout request
 * whose result arrives on one of those listeners.
 */
package com.meltavex.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountBindData;
import com.brirotix.proto.AccountFacebookData;
import com.brirotix.proto.AccountHuaweiData;
import com.brirotix.proto.AccountProfile;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.AccountTwitterData;
import com.brirotix.proto.AccountWechatData;
import com.brirotix.proto.AccountWeiboData;
import com.brirotix.proto.PassportRsp;
import com.brirotix.proto.ResultList;
import com.brirotix.proto.ThirdpartyApp;
import com.meltavex.app_config.params.ParamsConfig;
import com.meltavex.passport.third.OnAuthorizeListener;
import com.meltavex.passport.third.PassportFacebookHandler;
import com.meltavex.passport.third.PassportHuaweiHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWXHandler;
import com.meltavex.passport.third.PassportWeiboHandler;
import com.meltavex.passport.view.PassportAlert;
import com.meltavex.utilities.JsonUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Must be attached to a context that implements OnFragmentInteractionListener; onAttach throws
 * otherwise, and onCreateView calls the host before any null check.
 */
public class FragmentProfile extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; the async callbacks test it for null, so results
     * that arrive after detach do nothing.
     */
    private OnFragmentInteractionListener mListener;

    private ImageView mIvAvatarLock;
    private ImageView mIvAvatar;
    private ImageView mIvNicknameLock;
    private TextView mTvNickname;
    private TextView mTvMobile;
    private View mWeiboForm;
    private TextView mTvWeibo;
    private View mWechatForm;
    private TextView mTvWechat;
    private View mHuaweiForm;
    private TextView mTvHuawei;
    private View mFacebookForm;
    private TextView mTvFacebook;
    private View mTwitterForm;
    private TextView mTvTwitter;
    private View mDelAccountForm;
    private View mChangePswForm;
    private View mLogoutForm;
    private TextView mTvLocation;
    /**
     * The one profile instance this screen draws from. It is created by the first profile result
     * or by the first bind result, then updated in place so fields from both sources survive each
     * other.
     */
    private AccountProfile mProfile;
    /**
     * Built in onCreateView and reused by unbind and logout, which reconfigure its message and
     * buttons before each show.
     */
    private PassportAlert mConfirmAlert;
    /**
     * Circular default head image, used as the Glide placeholder while a remote avatar loads.
     */
    private RoundedBitmapDrawable mHeadIcon;

    public FragmentProfile() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment FragmentProfile.
     */
    public static FragmentProfile newInstance() {
        FragmentProfile fragment = new FragmentProfile();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is paired with a listener field. nickname and headimage share
        // modifyProfileListener, and bind and unbind share bindlistListener. onDestroy must
        // unregister the same key with the same instance, or the listener keeps receiving results
        // after the fragment is gone.
        PassportAPI.getInstance().registerActionListerner("action_account_logout", logoutListener);
        PassportAPI.getInstance().registerActionListerner("action_get_account_profile", profileListener);
        PassportAPI.getInstance().registerActionListerner("notify_host_profile_changed", profileChangeListener);
        PassportAPI.getInstance().registerActionListerner("action_get_thirdparty_apps", thirdpartyAppsListener);
        PassportAPI.getInstance().registerActionListerner("action_modify_nickname", modifyProfileListener);
        PassportAPI.getInstance().registerActionListerner("action_modify_headimage", modifyProfileListener);
        PassportAPI.getInstance().registerActionListerner("action_bind", bindlistListener);
        PassportAPI.getInstance().registerActionListerner("action_unbind", bindlistListener);
        PassportAPI.getInstance().registerActionListerner("action_reset_password", resetListener);
        // Decodes the bundled head drawable once and makes it circular, so every later avatar load
        // can reuse it as its placeholder.
        Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_pst_head);
        mHeadIcon = RoundedBitmapDrawableFactory.create(getContext().getResources(), bmp);// 创建圆角bmd
        mHeadIcon.setCircular(true);

        // Marks the profile screen as open; onDestroy sets the same parameter back to false.
        ParamsConfig.set_params("OnProfile", "true");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is reset before the listeners are removed, so it never stays true once this
        // fragment is destroyed.
        ParamsConfig.set_params("OnProfile", "false");
        PassportAPI.getInstance().unregisterActionListerner("action_account_logout", logoutListener);
        PassportAPI.getInstance().unregisterActionListerner("action_get_account_profile", profileListener);
        PassportAPI.getInstance().unregisterActionListerner("notify_host_profile_changed", profileChangeListener);
        PassportAPI.getInstance().unregisterActionListerner("action_get_thirdparty_apps", thirdpartyAppsListener);
        PassportAPI.getInstance().unregisterActionListerner("action_modify_nickname", modifyProfileListener);
        PassportAPI.getInstance().unregisterActionListerner("action_modify_headimage", modifyProfileListener);
        PassportAPI.getInstance().unregisterActionListerner("action_bind", bindlistListener);
        PassportAPI.getInstance().unregisterActionListerner("action_unbind", bindlistListener);
        PassportAPI.getInstance().unregisterActionListerner("action_reset_password", resetListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Safe only because onAttach has already stored the host, which the fragment lifecycle
        // guarantees before view creation.
        mListener.setTitle(getString(R.string.profile));
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_profile, container, false);

        mIvAvatarLock = rootview.findViewById(R.id.profile_avatar_title_lock);
        mIvAvatar = rootview.findViewById(R.id.profile_avatar_value);
        // Each row registers both its value view and its arrow; onClick treats either id of a pair
        // as the same action.
        mIvAvatar.setOnClickListener(this);
        View iconarrow = rootview.findViewById(R.id.profile_avatar_next);
        iconarrow.setOnClickListener(this);
        mIvNicknameLock = rootview.findViewById(R.id.profile_nickname_title_lock);
        mTvNickname = rootview.findViewById(R.id.profile_nickname_value);
        mTvNickname.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_nickname_next);
        iconarrow.setOnClickListener(this);
        mTvMobile = rootview.findViewById(R.id.profile_phone_value);
        mTvMobile.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_phone_next);
        iconarrow.setOnClickListener(this);
        mWeiboForm = rootview.findViewById(R.id.profile_weibo_form);
        mWeiboForm.setOnClickListener(this);
        mTvWeibo = rootview.findViewById(R.id.profile_weibo_value);
        mTvWeibo.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_weibo_next);
        iconarrow.setOnClickListener(this);
        mWechatForm = rootview.findViewById(R.id.profile_wechat_form);
        mWechatForm.setOnClickListener(this);
        mTvWechat = rootview.findViewById(R.id.profile_wechat_value);
        mTvWechat.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_wechat_next);
        iconarrow.setOnClickListener(this);
        mHuaweiForm = rootview.findViewById(R.id.profile_huawei_form);
        mHuaweiForm.setOnClickListener(this);
        mTvHuawei = rootview.findViewById(R.id.profile_huawei_value);
        mTvHuawei.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_huawei_next);
        iconarrow.setOnClickListener(this);
        mFacebookForm = rootview.findViewById(R.id.profile_facebook_form);
        mFacebookForm.setOnClickListener(this);
        mTvFacebook = rootview.findViewById(R.id.profile_facebook_value);
        mTvFacebook.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_facebook_next);
        iconarrow.setOnClickListener(this);
        mTwitterForm = rootview.findViewById(R.id.profile_twitter_form);
        mTwitterForm.setOnClickListener(this);
        mTvTwitter = rootview.findViewById(R.id.profile_twitter_value);
        mTvTwitter.setOnClickListener(this);
        iconarrow = rootview.findViewById(R.id.profile_twitter_next);
        iconarrow.setOnClickListener(this);
        mDelAccountForm = rootview.findViewById(R.id.profile_delete_account_form);
        mDelAccountForm.setOnClickListener(this);
        mChangePswForm = rootview.findViewById(R.id.profile_change_password_form);
        mChangePswForm.setOnClickListener(this);
        mLogoutForm = rootview.findViewById(R.id.profile_logout_form);
        mLogoutForm.setOnClickListener(this);

        mTvLocation = rootview.findViewById(R.id.tvLoation);
        // The location label stays hidden unless updateProfile finds a for_display value.
        mTvLocation.setVisibility(View.GONE);

        // Reads the cached profile synchronously. On code 0 it is drawn at once. Otherwise the
        // progress spinner is shown and stays until profileListener, profileChangeListener's
        // sibling, or onDetach clears it.
        String profile_string = PassportAPI.getInstance().getAccountProfile();
        PassportRsp<AccountProfile> profile_rsp = PassportAPI.fromJson(profile_string, PassportRsp.class, AccountProfile.class);
        if (profile_rsp != null && profile_rsp.getCode() == 0) {
            updateProfile(profile_rsp.getData());
        } else {
            mListener.showProgress(true);
        }

        // Applies the cached third-party app list now, so the bind rows shown match the configured
        // platforms before any click.
        loadThirdApps();

        // Uses the fragment's context, so the dialog must be created after attach; unbind and
        // logout assume it is not null.
        mConfirmAlert = new PassportAlert(getContext(), R.style.PassportAlterDialog);

        return rootview;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback
        // interface, instead of crashing later on the first mListener call.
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
        if (null != mListener) {
            // Clears any spinner this fragment started before the host reference is dropped;
            // otherwise a pending request could leave the host's progress view showing.
            mListener.showProgress(false);
        }
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Every third-party row checks the current bound value: a
        // non-empty value means the account is linked, so the click asks to disconnect; an empty
        // value, or no profile yet, starts authorization to connect.
        if (v.getId() == R.id.profile_nickname_value || v.getId() == R.id.profile_nickname_next) {
            // Ignored until a profile has loaded and the server allows nickname changes; the lock
            // icon drawn by updateProfile shows the same flag.
            if (mProfile != null && mProfile.getNick_name_can_changed()) {
                mListener.launchNicknameEditorFragment(mProfile.getNickname());
            }
        } else if (v.getId() == R.id.profile_avatar_value || v.getId() == R.id.profile_avatar_next) {
            // The editor activity is opened even when the head image is locked; it receives the
            // can-change flag and decides what to allow.
            if (mProfile != null)
                startActivity(ModifyHeadimgActivity.newIntent(getContext(), mProfile.getHead_url(), mProfile.getHeadimg_can_changed()));
        } else if (v.getId() == R.id.profile_phone_value || v.getId() == R.id.profile_phone_next) {
            // Always routes to binding with an empty value, whether or not a phone is already
            // bound.
            mListener.onBind("", getString(R.string.action_binding));
        } else if (v.getId() == R.id.profile_weibo_value || v.getId() == R.id.profile_weibo_next) {
            // Weibo, Facebook and Twitter use the single-argument unbind, so the confirm dialog
            // shows the lowercase type code as the platform name; WeChat and Huawei pass a
            // capitalized display name.
            if (mProfile != null && !TextUtils.isEmpty(mProfile.getWeibo())) {
                unbind("weibo");
            } else {
                bindWeibo();
            }
        } else if (v.getId() == R.id.profile_wechat_value || v.getId() == R.id.profile_wechat_next) {
            if (mProfile != null && !TextUtils.isEmpty(mProfile.getWechat())) {
                unbind("wechat", "WeChat");
            } else {
                bindWechat();
            }
        } else if (v.getId() == R.id.profile_huawei_value || v.getId() == R.id.profile_huawei_next) {
            if (mProfile != null && !TextUtils.isEmpty(mProfile.getHuawei())) {
                unbind("huawei", "Huawei");
            } else {
                bindHuawei();
            }
        } else if (v.getId() == R.id.profile_facebook_value || v.getId() == R.id.profile_facebook_next) {
            if (mProfile != null && !TextUtils.isEmpty(mProfile.getFacebook())) {
                unbind("facebook");
            } else {
                bindFacebook();
            }
        } else if (v.getId() == R.id.profile_twitter_value || v.getId() == R.id.profile_twitter_next) {
            if (mProfile != null && !TextUtils.isEmpty(mProfile.getTwitter())) {
                unbind("twitter");
            } else {
                bindTwitter();
            }
        } else if (v.getId() == R.id.profile_change_password_form) {
            // Password reset needs a bound mobile. Without one, the user is sent to the bind flow
            // labelled as a password change first.
            if (mProfile != null && !TextUtils.isEmpty(mProfile.getMobile())) {
                mListener.onResetPassword(mProfile.getMobile(), mProfile.getDisplayNickname(), mProfile.getDisplayHeadurl());
            } else {
                mListener.onBind("", getString(R.string.action_change_password));
            }
        } else if (v.getId() == R.id.profile_logout_form) {
            logout();
        } else if (v.getId() == R.id.profile_delete_account_form) {
            // Does nothing before the profile loads. Otherwise the host receives the mobile, which
            // may be empty, with the display name and avatar.
            if (mProfile != null)
                mListener.onDeleteDesc(mProfile.getMobile(), mProfile.getDisplayNickname(), mProfile.getDisplayHeadurl());
        }
    }

    private void loadThirdApps() {
        String thirdapps = PassportAPI.getInstance().getThirdpartyApps();
        // Feeds the cached JSON through the same listener used for async results, so visibility
        // rules live in one place.
        thirdpartyAppsListener.onActionResult(thirdapps);
    }

    private void updateProfile(AccountProfile profile) {
        // Merges only when a new, different object arrives. updateBindData passes mProfile itself,
        // so this block is skipped and only the redraw below runs; a null argument also skips
        // straight to the redraw.
        if (null != profile && mProfile != profile) {
            if (null == mProfile) {
                mProfile = profile;
            } else {
                // Only nickname, avatar, phone, email, location and openid are copied. Bind fields
                // such as mobile and wechat are left alone, so a profile refresh does not erase
                // bindings stored by updateBindData.
                mProfile.setNickname(profile.getNickname());
                mProfile.setNick_name_can_changed(profile.getNick_name_can_changed());
                mProfile.setNew_nickname(profile.getNew_nickname());
                mProfile.setNew_nickname_state(profile.getNew_nickname_state());

                mProfile.setHead_url(profile.getHead_url());
                mProfile.setHeadimg_md5(profile.getHeadimg_md5());
                mProfile.setHeadimg_can_changed(profile.getHeadimg_can_changed());
                mProfile.setNew_head_url(profile.getNew_head_url());
                mProfile.setNew_headimg_md5(profile.getNew_headimg_md5());
                mProfile.setNew_headimg_state(profile.getNew_headimg_state());

                mProfile.setPhone_number(profile.getPhone_number());
                mProfile.setEmail(profile.getEmail());
                mProfile.setLocation(profile.getLocation());
                mProfile.setOpenid(profile.getOpenid());
            }
        }

        // Redraws every view from mProfile, even when nothing was merged, so callers can pass null
        // to reset the views to the stored state.
        if (null != mProfile) {
            String strUrl = mProfile.getHead_url();
            mProfile.setDisplayHeadurl(strUrl);
            if (!TextUtils.isEmpty(strUrl)) {
                // With an empty URL no load is started, so the avatar view keeps whatever image it
                // already shows.
                Glide.with(getContext()).load(strUrl).placeholder(mHeadIcon).bitmapTransform(new CropCircleTransformation(getContext())).into(mIvAvatar);
            }

            // The lock icon is visible exactly when the server forbids changing the head image;
            // the nickname lock below follows the same rule.
            if(!mProfile.getHeadimg_can_changed()) {
                mIvAvatarLock.setVisibility(View.VISIBLE);
            } else {
                mIvAvatarLock.setVisibility(View.GONE);
            }
            mTvNickname.setText(mProfile.getNickname());
            mProfile.setDisplayNickname(mProfile.getNickname());
            if(!mProfile.getNick_name_can_changed()) {
                mIvNicknameLock.setVisibility(View.VISIBLE);
            } else {
                mIvNicknameLock.setVisibility(View.GONE);
            }

            // Prefers phone_number and falls back to the bound mobile when it is empty; the result
            // is masked by PassportUtils before display.
            String strPhone = TextUtils.isEmpty(mProfile.getPhone_number())?mProfile.getMobile():mProfile.getPhone_number();
            strPhone = PassportUtils.desensitized_phone_number(strPhone);
            mTvMobile.setText(strPhone);

            // Each platform row reads Disconnect when its bound value is non-empty and Connect
            // otherwise, matching the branch onClick takes.
            mTvWechat.setText(TextUtils.isEmpty(mProfile.getWechat())?"Connect":"Disconnect");
            mTvFacebook.setText(TextUtils.isEmpty(mProfile.getFacebook())?"Connect":"Disconnect");
            mTvTwitter.setText(TextUtils.isEmpty(mProfile.getTwitter())?"Connect":"Disconnect");
            mTvWeibo.setText(TextUtils.isEmpty(mProfile.getWeibo())?"Connect":"Disconnect");
            mTvHuawei.setText(TextUtils.isEmpty(mProfile.getHuawei())?"Connect":"Disconnect");

            // The label is shown only when the location parses as a JSON object with a non-null
            // for_display string; any other outcome hides it.
            if (mProfile.getLocation() != "{}") {
                boolean tip_enabled = false;
                JSONObject jLocation = JsonUtil.parse(mProfile.getLocation());
                if (null != jLocation) {
                    String forDisplay = jLocation.getString("for_display");
                    if (null != forDisplay) {
                        // Wraps the value in parentheses, so for_display "Paris" is shown as
                        // "(Paris)".
                        forDisplay = String.format("(%1$s)", forDisplay);
                        mTvLocation.setVisibility(View.VISIBLE);
                        mTvLocation.setText(forDisplay);
                        tip_enabled = true;
                    }
                }
                if (tip_enabled == false) {
                    mTvLocation.setVisibility(View.GONE);
                }
            } else {
                mTvLocation.setVisibility(View.GONE);
            }
        }
    }

    private void updateBindData(AccountBindData bindData) {
        if (null != bindData) {
            // A bind result can arrive before any profile, so an empty profile is created to hold
            // the bind fields; the next profile result fills the rest through the merge path.
            if (mProfile == null)
                mProfile = new AccountProfile();

            mProfile.setMobile(bindData.getMobile());
            mProfile.setWechat(bindData.getWechat());
            mProfile.setFacebook(bindData.getFacebook());
            mProfile.setTwitter(bindData.getTwitter());
            mProfile.setWeibo(bindData.getWeibo());
            mProfile.setHuawei(bindData.getHuawei());

            // Passing mProfile itself makes updateProfile skip its merge and only redraw, picking
            // up the new Connect/Disconnect states.
            updateProfile(mProfile);
        }
    }

    private IPassportSDK.IActionListener logoutListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            // A null result means the JSON could not be parsed; the spinner is cleared and a
            // generic error shown, but only while attached.
            PassportRsp<Object> rsp = PassportAPI.fromJson(data, PassportRsp.class, Object.class);
            if (rsp == null) {
                if (mListener != null) {
                    mListener.showProgress(false);
                    Toast.makeText(getContext(), "Unknown error", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (rsp.getCode() != 0) {
                if (mListener != null) {
                    mListener.showProgress(false);
                    // Failure clears the spinner; the toast is shown only when the server supplied
                    // a non-empty prompt.
                    if (!TextUtils.isEmpty(rsp.getPrompt())) {
                        Toast.makeText(getContext(), rsp.getPrompt(), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            } else {
                // On success, Facebook and Twitter sessions are ended only for platforms
                // PassportUtils reports as used; those flags are set in thirdpartyAppsListener
                // through notify_third_party_used.
                if(PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_FACEBOOK))
                    PassportFacebookHandler.getInstance().logout();

                if(PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_TWITTER))
                    PassportTwitterHandler.getInstance(getContext().getApplicationContext()).logout();

                if (mListener != null) {
                    mListener.showProgress(false);
                    // The host handles navigation after logout; it is skipped when the fragment is
                    // already detached.
                    mListener.onLogout();
                }
            }
        }
    };

    private IPassportSDK.IActionListener profileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            // Handles action_get_account_profile; it clears the spinner shown in onCreateView when
            // no cached profile was available.
            PassportRsp<AccountProfile> profile_rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountProfile.class);

            if (profile_rsp == null) {
                if (mListener != null) {
                    mListener.showProgress(false);
                    Toast.makeText(getContext(), "Unknown error", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (profile_rsp.getCode() != 0) {
                if (mListener != null) {
                    Toast.makeText(getContext(), profile_rsp.getPrompt(), Toast.LENGTH_SHORT).show();
                    mListener.showProgress(false);
                }
                return;
            } else {
                if (mListener != null) {
                    mListener.showProgress(false);
                    // The profile is merged and drawn only while attached, because updateProfile
                    // touches views and the context.
                    updateProfile(profile_rsp.getData());
                }
            }
        }
    };
    IPassportSDK.IActionListener profileChangeListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            PassportRsp<AccountProfile> profile_rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountProfile.class);
            // Silent refresh: errors are ignored and no spinner is touched, since nothing on this
            // screen waits on this notification.
            if (null != profile_rsp && profile_rsp.getCode() == 0) {
                updateProfile(profile_rsp.getData());
            }
        }
    };

    private IPassportSDK.IActionListener thirdpartyAppsListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            ResultList<ThirdpartyApp> list = PassportAPI.fromJson(data, ResultList.class, ThirdpartyApp.class);
            // Runs only while attached, because it changes row visibility. Rows are only ever made
            // visible here, so a platform missing from the list keeps the layout's initial
            // visibility.
            if (null != list && list.getCode() == 0 && null != mListener) {
                for (ThirdpartyApp app : list.getData()) {
                    // Each app, matched or not, is recorded in PassportUtils; logoutListener reads
                    // these flags.
                    PassportUtils.notify_third_party_used(app);
                    if ("wechat".equals(app.getCode()))
                        mWechatForm.setVisibility(View.VISIBLE);
                    else if ("facebook".equals(app.getCode())) {
                        mFacebookForm.setVisibility(View.VISIBLE);
                    } else if ("twitter".equals(app.getCode()))
                        mTwitterForm.setVisibility(View.VISIBLE);
                    else if("weibo".equals(app.getCode()))
                        mWeiboForm.setVisibility(View.VISIBLE);
                    else if("huawei".equals(app.getCode())) {
                        // The Huawei row needs three things at once: the server lists it,
                        // PassportConfig enables it, and the device runs EMUI.
                        boolean enabled_huawei = PassportConfig.get_instance().is_enabled_third_party("huawei");
                        if (PassportUtils.isHuaweiEmui() && enabled_huawei)
                            mHuaweiForm.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    private IPassportSDK.IActionListener modifyProfileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            PassportRsp<AccountProfile> profile_rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountProfile.class);

            if (profile_rsp == null) {
                if (mListener != null) {
                    mListener.showProgress(false);
                    Toast.makeText(getContext(), "Unknown error", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // On failure, updateProfile(null) skips the merge and redraws from the stored profile,
            // so the views show the last accepted nickname and avatar again.
            if (profile_rsp.getCode() != 0) {
                if (mListener != null) {
                    mListener.showProgress(false);
                    updateProfile(null);
                    Toast.makeText(getContext(), profile_rsp.getPrompt(), Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                if (mListener != null) {
                    mListener.showProgress(false);
                    updateProfile(profile_rsp.getData());
                }
            }
        }
    };

    private IPassportSDK.IActionListener bindlistListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            if (mListener != null) {
                // The spinner is cleared before parsing, so every outcome, including a parse
                // failure, removes it.
                mListener.showProgress(false);

                PassportRsp<AccountBindData> rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountBindData.class);
                if (null == rsp) {
                    Toast.makeText(getContext(), "Unknown error", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (rsp.getCode() != 0) {
                    Toast.makeText(getContext(), rsp.getPrompt(), Toast.LENGTH_SHORT).show();
                } else {
                    // A successful bind or unbind returns the full bind state, which replaces the
                    // bind fields in mProfile and redraws the rows.
                    updateBindData(rsp.getData());
                }
            }
        }
    };

    IPassportSDK.IActionListener resetListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            if (mListener != null) {
                PassportRsp<AccountSimpleData> rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountSimpleData.class);
                if (null != rsp) {
                    rsp.getCode();
                }
            }
        }
    };

    private void bindWechat() {
        // The handler is obtained with the application context; only the authorize call gets the
        // fragment's context and the host's service object.
        PassportWXHandler.getInstance(getContext().getApplicationContext()).authorize(getContext(), mListener.getPassportAPIService(),
                new PassportAPI.OnResultListener<AccountWechatData>(AccountWechatData.class) {
                    @Override
                    public void onSuccess(AccountWechatData result) {
                        if (null != mListener) {
                            mListener.showProgress(true);
                            // Authorization only yields credentials; the spinner is shown while
                            // accountBind runs, and bindlistListener, registered under
                            // action_bind, is the listener here that clears it.
                            PassportAPI.getInstance().accountBind(result);
                        }
                    }

                    @Override
                    public void onError(int errCode, String prompt) {
                        if (null != mListener) {
                            Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindHuawei() {
        PassportHuaweiHandler.getInstance(getContext().getApplicationContext()).authorize(getContext(), mListener.getPassportAPIService(),
                new PassportAPI.OnResultListener<AccountHuaweiData>(AccountHuaweiData.class) {
                    @Override
                    public void onSuccess(AccountHuaweiData result) {
                        if (null != mListener) {
                            mListener.showProgress(true);
                            PassportAPI.getInstance().accountBind(result);
                        }
                    }

                    @Override
                    public void onError(int errCode, String prompt) {
                        if (null != mListener) {
                            Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindFacebook() {
        // The Facebook handler needs the activity, not a context, for its authorize call.
        PassportFacebookHandler.getInstance().authorize(getActivity(),
                new PassportAPI.OnResultListener<AccountFacebookData>(AccountFacebookData.class) {
                    @Override
                    public void onSuccess(AccountFacebookData result) {
                        if (null != mListener) {
                            mListener.showProgress(true);
                            PassportAPI.getInstance().accountBind(result);
                        }
                    }

                    @Override
                    public void onError(int errCode, String prompt) {
                        if (null != mListener) {
                            Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindTwitter() {
        PassportTwitterHandler.getInstance(getContext().getApplicationContext()).authorize(getActivity(),
                new PassportAPI.OnResultListener<AccountTwitterData>(AccountTwitterData.class) {
                    @Override
                    public void onSuccess(AccountTwitterData result) {
                        if (null != mListener) {
                            mListener.showProgress(true);
                            PassportAPI.getInstance().accountBind(result);
                        }
                    }

                    @Override
                    public void onError(int errCode, String prompt) {
                        if (null != mListener) {
                            Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindWeibo() {
        // The result listener must be set before authorize is called below; Weibo reports
        // cancellation separately, with its own prompt.
        PassportWeiboHandler.getInstance(getContext().getApplicationContext()).setOnAuthoListener(new OnAuthorizeListener<AccountWeiboData>() {
            @Override
            public void onSuccess(AccountWeiboData data) {
                if (null != mListener) {
                    mListener.showProgress(true);
                    PassportAPI.getInstance().accountBind(data);
                }
            }

            @Override
            public void onCancel() {
                if (null != mListener) {
                    Toast.makeText(getContext(), getString(R.string.prompt_user_cancel), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errCode, String prompt) {
                if (null != mListener) {
                    Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts authorization from the activity; the outcome reaches the listener set just above.
        PassportWeiboHandler.getInstance(getContext().getApplicationContext()).authorize(getActivity());
    }

    private void unbind(final String type, String type_name) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons; only the positive button starts the unbind and
                // its spinner, so cancel just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mListener.showProgress(true);
                    PassportAPI.getInstance().accountUnbind(type);
                }
            }
        };

        // The shared dialog is reconfigured on every call, so text left over from an earlier
        // logout or unbind never carries over; disconnect_confirm receives type_name as its single
        // argument.
        mConfirmAlert.setStyle(PassportAlert.STYLE_MESSAGE | PassportAlert.STYLE_POSITIVE_BUTTON)
                .setMessage(String.format(getString(R.string.disconnect_confirm), type_name))
                .setPositiveButton(getString(R.string.button_confirm), listener)
                .setNegativeButton(getString(R.string.button_cancel), listener).show();
    }

    private void unbind(String type) {
        // Uses the type code as the display name, so unbind("weibo") asks to disconnect "weibo".
        unbind(type, type);
    }

    private void logout() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in unbind, only the positive button acts; logoutListener clears the spinner
                // and tells the host when the result arrives.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mListener.showProgress(true);
                    PassportAPI.getInstance().accountLogout();
                }
            }
        };

        // Reuses the same dialog as unbind, replacing its message and both buttons.
        mConfirmAlert.setStyle(PassportAlert.STYLE_MESSAGE | PassportAlert.STYLE_POSITIVE_BUTTON)
                .setMessage(getString(R.string.seeyousoon))
                .setPositiveButton(getString(R.string.button_confirm), listener)
                .setNegativeButton(getString(R.string.button_cancel), listener).show();
    }
}
