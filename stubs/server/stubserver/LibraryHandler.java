// Stand-in for the app's backend (not the real service): what the home screen and the library
// sync read on first show — profile, activity feed, fan / follow, collection revision, playlists, the track
// collection, liked tracks, the artists and albums of a collection.
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;
import static stubserver.Ajax.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

class LibraryHandler extends Handler {
    private static final String PROFILE = "/services/mobile/profileservice.svc/";
    private static final String SOCIAL = "/services/mobile/socialservice.svc/";
    private static final String LIB = "/services/mobile/libraryservice.svc/";
    private static final String LIKES = "/services/mobile/likeservice.svc/";

    LibraryHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(PROFILE + "profile", r -> ok(d.userInfo(owner(r), me(r))));
        s.route(SOCIAL + "activityfeed", this::feed);
        s.route(SOCIAL + "fan", this::fan);
        s.route(LIB + "collection-update", r -> {
            String rev = String.valueOf(me(r).revision);
            return ok(o("MyArtistsRevision", rev, "MyAlbumsRevision", rev, "MyTracksRevision", rev, "MyPlaylistsRevision", rev));
        });
        s.route(LIB + "playlists", this::playlists);
        s.route(LIB + "playlist", r -> {
            Data.User me = me(r);
            UUID id = parseUuid(r.q("playlistid"));
            Data.Playlist p = id == null ? null : d.playlists.get(id);
            if (p == null)
                throw new StubServer.Fail(1, "Unknown playlist");
            return ok(d.playlistWithItems(p, me));
        });
        s.route(LIB + "mytrack-collection", r -> {
            Data.User me = me(r), owner = owner(r);
            Set<Integer> genres = Data.ints(r.q("genres"));
            List<Map<String, Object>> list = owner.fanTracks.entrySet().stream()
                    .filter(e -> genres.isEmpty() || genres.contains(d.tracks.get(e.getKey()).genre))
                    .sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                    .map(e -> d.track(d.tracks.get(e.getKey()), me == owner ? me : null)).collect(Collectors.toList());
            return ok(page(list, r.i("start", 0), r.i("offset", 200)));
        });
        s.route(LIKES + "likes/tracks", r -> {
            Data.User me = me(r);
            return ok(page(pick(me.likes.keySet(), id -> me.likes.get(id) > 0, id -> d.track(d.tracks.get(id), me)), r.i("start", 0), r.i("offset", 0)));
        });
        s.route(LIB + "myartists", r -> {
            Data.User me = me(r), owner = owner(r);
            Set<Integer> genres = Data.ints(r.q("genres"));
            return ok(page(pick(d.artists.values(), a -> a.fans.contains(owner.id) && (genres.isEmpty() || genres.contains(a.genre)),
                    a -> d.artist(a, me)), r.i("start", 0), r.i("offset", 20)));
        });
        s.route(LIB + "myalbums", r -> {
            Data.User me = me(r), owner = owner(r);
            Set<Integer> genres = Data.ints(r.q("genres"));
            return ok(page(pick(d.albums.values(), a -> a.fans.contains(owner.id) && (genres.isEmpty() || genres.contains(a.genre)),
                    a -> d.album(a, me, false)), r.i("start", 0), r.i("offset", 20)));
        });
    }

    /**
     * The activities of the people the user follows and the user's own, newest first; start is
     * the cursor (-1 = newest, else only activities older than that id), end the oldest id not
     * wanted (-1 = none), limit the page size.
     */
    private Object feed(StubServer.Req r) {
        Data.User me = me(r);
        long cursor = r.l("start", -1);
        int limit = r.i("limit", 20), end = r.i("end", -1);
        List<Data.Activity> mine = d.activities.stream()
                .filter(a -> a.actor == me || me.follows.contains(a.actor.id))
                .filter(a -> (cursor <= 0 || a.id < cursor) && (end <= 0 || a.id > end))
                .sorted(Comparator.comparingLong((Data.Activity a) -> a.id).reversed()).collect(Collectors.toList());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Data.Activity a : mine.subList(0, Math.min(limit, mine.size())))
            items.add(d.activity(a, me));
        return ok(o("Items", items, "ServerTime", Ajax.date(System.currentTimeMillis()), "HasMore", mine.size() > limit));
    }

    /** Fans (action=true) or unfans an artist, track, album or playlist, or follows or unfollows a user. */
    private Object fan(StubServer.Req r) {
        Data.User me = me(r);
        String item = r.q("item");
        String kind = switch (r.q("type")) {
            case "AC_MusicStore_Artist" -> "artist";
            case "AC_MusicStore_Track" -> "track";
            case "AC_MusicStore_Album" -> "album";
            case "AC_Library_Playlist" -> "playlist";
            case "AC_Profiles" -> "user";
            default -> throw new StubServer.Fail(1, "Unknown type " + r.q("type"));
        };
        boolean known = switch (kind) {
            case "artist" -> d.artists.containsKey(Integer.parseInt(item));
            case "track" -> d.tracks.containsKey(Integer.parseInt(item));
            case "album" -> d.albums.containsKey(Integer.parseInt(item));
            case "playlist" -> parseUuid(item) != null && d.playlists.containsKey(parseUuid(item));
            default -> d.userById(item) != null;
        };
        if (!known)
            throw new StubServer.Fail(1, "Unknown " + kind + " " + item);
        if (Boolean.parseBoolean(r.q("action"))) {
            d.fan(me, kind, item);
            return ok("success");
        }
        switch (kind) {
            case "artist" -> d.artists.get(Integer.parseInt(item)).fans.remove(me.id);
            case "track" -> {
                me.fanTracks.remove(Integer.parseInt(item));
                d.tracks.get(Integer.parseInt(item)).fans.remove(me.id);
            }
            case "album" -> d.albums.get(Integer.parseInt(item)).fans.remove(me.id);
            case "playlist" -> d.playlists.get(parseUuid(item)).fans.remove(me.id);
            default -> me.follows.remove(d.userById(item).id);
        }
        me.revision++;
        return ok("success");
    }

    /** The owner's playlists; for the user's own list also the playlists the user is a fan of. */
    private Object playlists(StubServer.Req r) {
        Data.User me = me(r), owner = owner(r);
        List<Map<String, Object>> list = d.playlists.values().stream()
                .filter(p -> p.owner.equals(owner.id) || (owner == me && p.fans.contains(me.id)))
                .sorted(Comparator.comparingLong((Data.Playlist p) -> -p.updated).thenComparing(p -> p.name))
                .map(p -> d.playlist(p, me)).collect(Collectors.toList());
        return ok(page(list, r.i("start", 0), r.i("offset", 200)));
    }
}
