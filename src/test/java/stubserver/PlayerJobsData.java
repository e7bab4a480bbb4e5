package stubserver;

import java.util.List;
import java.util.stream.Collectors;

/** Test-only reads of the stand-in's in-memory data for PlayerJobsTest: what reached the server. */
public final class PlayerJobsData {
    private PlayerJobsData() {
    }

    /** The names of the tracks in the user's collection (the tracks the user is a fan of). */
    public static List<String> collectionTrackNames(StubServer server, String email) {
        Data.User user = server.data.users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElseThrow();
        return user.fanTracks.keySet().stream().map(id -> server.data.tracks.get(id).name).collect(Collectors.toList());
    }
}
