package stubserver;

/** Test-only: moves a stand-in user to another country (tests of what a country offers). */
public final class StandInCountry {
    private StandInCountry() {
    }

    public static void set(String email, String iso2) {
        StubServer.get().data.findUser(email).country = iso2;
    }
}
