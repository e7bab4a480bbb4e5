// Test-only (not part of the stand-in): makes a stand-in user paid or unpaid again, which no
// endpoint ever does, so that a test can reach what lies behind the subscription checks.
package stubserver;

public final class TestPlans {
    private TestPlans() {
    }

    public static void setPaid(StubServer s, String email, boolean paid) {
        s.data.findUser(email).paid = paid;
    }
}
