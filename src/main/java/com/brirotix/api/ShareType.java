/*
 * Describes one sharing target as an icon resource id, a title resource id and an integer type
 * from the SHARE_TYPE constants, and converts such a type to the value getWechatType returns.
 */
package com.brirotix.api;

public class ShareType{
    public static final int SHARE_TYPE_WECHAT_SESSION = 0;
    public static final int SHARE_TYPE_WECHAT_TIMELINE = 1;
    public static final int SHARE_TYPE_WECHAT_FAVORITE = 2;
    public static final int SHARE_TYPE_WEIBO = 3;
    public static final int SHARE_TYPE_FACEBOOK = 4;
    public static final int SHARE_TYPE_TWITTER = 5;
    public static final int SHARE_TYPE_PREFERENCE = 6;
    public static final int SHARE_TYPE_COPY_URL = 7;
    public static final int SHARE_TYPE_MORE = 8;

    /**
     * Maps the three WeChat types to 0, 1 and 2; every other type, including an unknown integer,
     * falls back to 1, so SHARE_TYPE_COPY_URL (7) gives 1, the same as timeline. A null argument
     * throws NullPointerException.
     */
    public static int getWechatType(ShareType type){
        int wechat_type = 0;
        switch (type.getShareType()){
            case SHARE_TYPE_WECHAT_SESSION:
                wechat_type = 0;
                break;
            case SHARE_TYPE_WECHAT_TIMELINE:
                wechat_type = 1;
                break;
            case SHARE_TYPE_WECHAT_FAVORITE:
                wechat_type = 2;
                break;
            default:
                wechat_type = 1;
        }
        return wechat_type;
    }

    private int iconResId;
    private int titleResId;
    private int shareType;

    /**
     * Stores the values as given; shareType is not checked against the constants.
     */
    public ShareType(int iconResId, int titleResId, int shareType) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.shareType = shareType;
    }


    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
