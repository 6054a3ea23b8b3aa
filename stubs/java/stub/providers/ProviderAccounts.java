/*
 * Stand-in for the providers' account servers: the authorization codes and access tokens that the
 * sign-in stand-ins issue, by provider, and the users they stand for. ProviderServer answers the
 * token and user-info requests from here.
 */
package stub.providers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProviderAccounts {
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();

    private ProviderAccounts() {
    }

    /** A new one-time authorization code of provider for the current user. */
    public static String issue_code(String provider) {
        String code = provider + "-code-" + UUID.randomUUID();
        sCodes.put(code, ProviderUser.id(provider));
        return code;
    }

    /** The user of a code, which is then used up; null for an unknown or used code. */
    public static String redeem_code(String code) {
        return code == null ? null : sCodes.remove(code);
    }

    /** A new access token for a user. */
    public static String issue_token(String userId) {
        String token = "token-" + UUID.randomUUID();
        sTokens.put(token, userId);
        return token;
    }

    /** The user of an access token, or null. */
    public static String user_of_token(String token) {
        return token == null ? null : sTokens.get(token);
    }
}
