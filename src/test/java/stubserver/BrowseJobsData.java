// Test-side reads of the stand-in backend's in-memory data, for the browse tests' assertions.
package stubserver;

import java.util.List;
import java.util.stream.Collectors;

public final class BrowseJobsData {
    private BrowseJobsData() {
    }

    /** The chart's track names, first first, in the named genre (all genres when null). */
    public static List<String> chart(StubServer s, String genre) {
        return s.data.topTracks().stream().filter(t -> genre == null || s.data.genreById(t.genre).name().equals(genre))
                .map(t -> t.name).collect(Collectors.toList());
    }

    /** The names of the genre's albums. */
    public static List<String> albums(StubServer s, String genre) {
        return s.data.albums.values().stream().filter(a -> s.data.genreById(a.genre).name().equals(genre))
                .map(a -> a.name).collect(Collectors.toList());
    }

    /** The names of the editors' featured playlists, or of the playlists of the named mood. */
    public static List<String> playlists(StubServer s, String mood) {
        return s.data.playlists.values().stream().filter(p -> mood == null ? p.featured
                : s.data.moods.stream().anyMatch(m -> m.id() == p.mood && m.name().equals(mood))).map(p -> p.name).collect(Collectors.toList());
    }

    /** How many activities the feed of the user with the nick name holds: the user's own and those of the people followed. */
    public static long feedSize(StubServer s, String nick) {
        return s.data.activities.stream().filter(a -> a.actor.nick.equals(nick) || s.data.users.values().stream()
                .anyMatch(u -> u.nick.equals(nick) && u.follows.contains(a.actor.id))).count();
    }

    /** Whether the user with the nick name follows the other. */
    public static boolean follows(StubServer s, String nick, String other) {
        return s.data.users.values().stream().anyMatch(u -> u.nick.equals(nick)
                && s.data.users.values().stream().anyMatch(o -> o.nick.equals(other) && u.follows.contains(o.id)));
    }
}
