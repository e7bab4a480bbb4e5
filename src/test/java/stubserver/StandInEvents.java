package stubserver;

/** Test-only: whether the running stand-in has taken an analytics event of this action. */
public final class StandInEvents {
    private StandInEvents() {
    }

    public static boolean tracked(String action) {
        return StubServer.get().data.events.stream().anyMatch(e -> e.startsWith("tracking " + action + " "));
    }
}
