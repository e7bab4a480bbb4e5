// Test-only view of the stand-in backend's in-memory library (what reached the server).
package stubserver;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class LibraryData {
    private LibraryData() {
    }

    /** The names of the playlists the user owns, sorted. */
    public static List<String> playlistNames(StubServer s, String email) {
        Data.User u = s.data.findUser(email);
        return s.data.playlists.values().stream().filter(p -> p.owner.equals(u.id)).map(p -> p.name).sorted().collect(Collectors.toList());
    }

    /** The id of the user's playlist of that name. */
    public static UUID playlistId(StubServer s, String email, String name) {
        Data.User u = s.data.findUser(email);
        return s.data.playlists.values().stream().filter(p -> p.owner.equals(u.id) && p.name.equals(name)).findFirst().orElseThrow().id;
    }

    /** The track ids of the user's playlist of that name, in order (null when there is none). */
    public static List<Integer> playlistTracks(StubServer s, String email, String name) {
        Data.User u = s.data.findUser(email);
        return s.data.playlists.values().stream().filter(p -> p.owner.equals(u.id) && p.name.equals(name))
                .map(p -> List.copyOf(p.tracks)).findFirst().orElse(null);
    }

    /** Another device renames the user's playlist on the server. */
    public static void renameOnServer(StubServer s, String email, String name, String newName) {
        Data.Playlist p = s.data.playlists.get(playlistId(s, email, name));
        p.name = newName;
        p.updated = System.currentTimeMillis();
    }

    /** Whether the track, or the album, is in the user's collection. */
    public static boolean inCollection(StubServer s, String email, String kind, int id) {
        Data.User u = s.data.findUser(email);
        return kind.equals("album") ? s.data.albums.get(id).fans.contains(u.id) : u.fanTracks.containsKey(id);
    }
}
