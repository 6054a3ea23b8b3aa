/*
 * Stand-in for the user of the third-party sign-in and share apps (WeChat, Facebook, Twitter,
 * Weibo, Huawei account): what the user does on the provider's screen and who the user is there.
 * A run sets these; each provider stand-in reads them when its screen comes up.
 */
package stub.providers;

public final class ProviderUser {
    public enum Choice { AGREE, CANCEL, FAIL }

    /** What the user does on the next provider screen. */
    public static volatile Choice choice = Choice.AGREE;

    /** The user's name at the providers; each provider derives its user id from it. */
    public static volatile String name = "alice";

    private ProviderUser() {
    }

    /** The user's id at a provider, e.g. "wechat-alice". */
    public static String id(String provider) {
        return provider + "-" + name;
    }
}
