// Stands in for the media server's access tokens (a JWT signed with the API key).
package standin.media;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** "identity, room, expiry, grant" signed with HMAC-SHA256 under the API key. */
public final class AccessToken {
    private AccessToken() {}

    /** A token that lets {@code identity} join {@code room} for {@code ttlSeconds}. */
    public static String create(String apiKey, String identity, String room, long ttlSeconds) {
        return sign(apiKey, identity, room, ttlSeconds, "join");
    }

    static String sign(String apiKey, String identity, String room, long ttlSeconds, String grant) {
        long exp = System.currentTimeMillis() / 1000 + ttlSeconds;
        String body = b64(String.join("\n", identity, room, "" + exp, grant).getBytes(StandardCharsets.UTF_8));
        return body + "." + b64(hmac(apiKey, body));
    }

    /** {identity, room, expiry, grant} of an unexpired token signed with {@code apiKey}, else null. */
    static String[] verify(String apiKey, String token) {
        int dot = token.indexOf('.');
        if (dot < 0 || !b64(hmac(apiKey, token.substring(0, dot))).equals(token.substring(dot + 1))) return null;
        String[] f = new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), StandardCharsets.UTF_8).split("\n");
        return Long.parseLong(f[2]) < System.currentTimeMillis() / 1000 ? null : f;
    }

    private static byte[] hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
