// Test-only (not part of the stand-in): makes a stand-in user paid, which no endpoint ever does,
// so that a test can reach what lies behind the subscription checks; and reads the carrier bundle.
package stubserver;

import java.util.Map;

public final class PaidSessions {
    private PaidSessions() {
    }

    /** From now on the user's token sign-ins (the app's session refresh) answer an active paid role. */
    @SuppressWarnings("unchecked")
    public static void grant(StubServer s, String email) {
        Data d = s.data;
        Data.User paid = d.findUser(email);
        s.route("/services/mobile/authenticationservice.svc/auth/securetokenlogin", r -> {
            Data.User u = d.userByToken(r.q("token"));
            if (u == null)
                throw new StubServer.Fail(Handler.INVALID_SESSION, "Invalid security token");
            Map<String, Object> session = d.secureSession(d.newSession(u, r.q("deviceid"), "Token"));
            if (u == paid)
                ((Map<String, Object>) session.get("SubscriptionDetails")).put("StreamingInfo", Ajax.o("Role", "Premium",
                        "RoleId", 1, "State", "Active", "IsActive", true, "IsPaid", true, "CancelType", "NotCancelled",
                        "IsFree", false, "PaymentProviderTypeId", 0));
            return Ajax.ok(session);
        });
    }

    /** Whether the user's carrier bundle was cancelled by the user. */
    public static boolean carrierBundleCancelled(StubServer s, String email) {
        Data.MtnSubscription m = s.data.mtn.get(s.data.findUser(email).id);
        return m != null && m.cancellation == 2;
    }
}
