// Stand-in for the app's backend (not the real service): base of the per-area endpoint groups,
// with the session check every signed-in call goes through.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

abstract class Handler {
    /** ErrorId of a refused session or security token (the app drops its session on it). */
    static final int INVALID_SESSION = 10;
    /** The RC4 key of the protocol: the one the app's RC4Encrypter encrypts with. */
    private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    final Data d;

    Handler(Data d) {
        this.d = d;
    }

    abstract void register(StubServer s);

    /** The session named by the sessionid parameter; an unknown one is refused. */
    Data.Session session(StubServer.Req r) {
        UUID id = parseUuid(r.q("sessionid"));
        Data.Session s = id == null ? null : d.sessions.get(id);
        if (s == null)
            throw new StubServer.Fail(INVALID_SESSION, "Invalid session");
        return s;
    }

    static UUID parseUuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Data.User me(StubServer.Req r) {
        return session(r).user();
    }

    /** The owner named by ownerid, or the signed-in user when it names nobody. */
    Data.User owner(StubServer.Req r) {
        Data.User me = me(r);
        Data.User u = d.userById(r.q("ownerid"));
        return u == null ? me : u;
    }

    /** The items that pass the filter, as JSON views. */
    static <T> List<Map<String, Object>> pick(Collection<T> items, Predicate<? super T> filter, Function<? super T, Map<String, Object>> view) {
        return items.stream().filter(filter).map(view).collect(Collectors.toList());
    }

    /**
     * A value the app sent RC4-encrypted and Base64-encoded, unencoded in the URL: read as sent
     * (a '+' is not a space here) and decrypted with the same key.
     */
    static String rc4(String sent) {
        if (sent == null || sent.isEmpty())
            return "";
        try {
            byte[] data = Base64.getMimeDecoder().decode(sent.replace("%2B", "+").replace("%2F", "/").replace("%3D", "="));
            Cipher c = Cipher.getInstance("RC4");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(RC4_KEY.getBytes(StandardCharsets.UTF_8), "RC4"));
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new StubServer.Fail(1, "Bad encrypted value");
        }
    }
}
