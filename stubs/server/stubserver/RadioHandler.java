// Stand-in for the app's backend (not the real service): generated radios — a radio is a list of
// tracks computed from its seed (track, artist, album or genre), remembered per user as a recent
// radio; more of its tracks on request, and the position the user reached.
package stubserver;

import static stubserver.Ajax.date;
import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

class RadioHandler extends Handler {
    private static final String RADIO = "/services/mobile/radiostationsservice.svc/";
    /** The app's RadioSeedType codes, in the order of its names. */
    private static final String[] SEED_NAMES = {"Tag", "Artist", "Album", "Track"};
    private static final int[] SEED_CODES = {11, 12, 13, 14};

    /** A generated radio: its seed, its tracks in play order, when made and the position reached. */
    static final class Radio {
        final long id;
        final int seedType, seedId;
        final String name, image, icon;
        final List<Integer> tracks;
        final long created = System.currentTimeMillis();
        volatile int position;

        Radio(long id, int seedType, int seedId, String name, String image, String icon, List<Integer> tracks) {
            this.id = id;
            this.seedType = seedType;
            this.seedId = seedId;
            this.name = name;
            this.image = image;
            this.icon = icon;
            this.tracks = tracks;
        }
    }

    private final AtomicLong ids = new AtomicLong(5000);
    /** Per user the radios, newest first. */
    private final Map<UUID, List<Radio>> radios = new ConcurrentHashMap<>();

    RadioHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(RADIO + "radio", this::generate);
        s.route(RADIO + "recentradios", r -> {
            long below = r.q("maxradioid").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.q("maxradioid"));
            return ok(radios(me(r)).stream().filter(x -> x.id < below).limit(Math.max(0, r.i("maxcount", 20)))
                    .map(x -> view(x, me(r), 0, 0)).collect(Collectors.toList()));
        });
        s.route(RADIO + "radiotracks", r -> {
            Data.User me = me(r);
            return ok(view(radio(me, r.q("radioid")), me, r.i("startposition", 0), r.i("maxcount", 30)));
        });
        s.route(RADIO + "updateradio", r -> {
            radio(me(r), r.q("radioid")).position = r.i("trackposition", 0);
            return ok(true);
        });
    }

    private List<Radio> radios(Data.User u) {
        return radios.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<>());
    }

    private Radio radio(Data.User u, String id) {
        return radios(u).stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst()
                .orElseThrow(() -> new StubServer.Fail(1, "Unknown radio " + id));
    }

    /** A seed type sent by name (RadioSeedType.name()) or by code. */
    private static int seedType(String sent) {
        for (int i = 0; i < SEED_NAMES.length; i++)
            if (SEED_NAMES[i].equalsIgnoreCase(sent) || String.valueOf(SEED_CODES[i]).equals(sent))
                return SEED_CODES[i];
        throw new StubServer.Fail(1, "Unknown seed type " + sent);
    }

    /** Makes the radio of the seed (again: the same seed replaces the user's older one) and answers its first tracks. */
    private Object generate(StubServer.Req r) {
        Data.User me = me(r);
        int type = seedType(r.q("seedtype")), seed = r.i("seedid", -1);
        Data.Track track = type == 14 ? d.tracks.get(seed) : null;
        Data.Album album = type == 13 ? d.albums.get(seed) : track != null ? d.albums.get(track.albumId) : null;
        Data.Artist artist = type == 12 ? d.artists.get(seed) : album != null ? d.artists.get(album.artistId) : null;
        Data.Genre genre = type == 11 ? d.genreById(seed) : artist != null ? d.genreById(artist.genre) : null;
        if (genre == null || (type != 11 && artist == null))
            throw new StubServer.Fail(1, "Unknown seed " + seed);
        String name = (track != null ? track.name : album != null ? album.name : artist != null ? artist.name : genre.name()) + " Radio";
        String image = album != null ? d.image("album", album.id) : artist != null ? d.image("artist", artist.id) : d.image("genre", genre.id());
        // Seed track first, then its album, its artist, its genre, then the rest by popularity.
        List<Integer> list = d.topTracks().stream().sorted(Comparator.comparingInt((Data.Track t) -> t == track ? 0
                : album != null && t.albumId == album.id ? 1 : artist != null && t.artistId == artist.id ? 2
                : t.genre == genre.id() ? 3 : 4)).map(t -> t.id).collect(Collectors.toList());
        Radio radio = new Radio(ids.incrementAndGet(), type, seed, name, image, type == 11 ? d.image("genre-icon", genre.id()) : null, list);
        List<Radio> mine = radios(me);
        mine.removeIf(x -> x.seedType == type && x.seedId == seed);
        mine.add(0, radio);
        return ok(view(radio, me, 0, r.i("trackscount", 15)));
    }

    /** A RadioInfo with the tracks from start (count of them; 0: none). */
    private Map<String, Object> view(Radio x, Data.User me, int start, int count) {
        int from = Math.max(0, Math.min(start, x.tracks.size())), to = Math.min(x.tracks.size(), from + Math.max(0, count));
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Map<String, Object> t = d.track(d.tracks.get(x.tracks.get(i)), me);
            t.put("RadioPosition", i);
            tracks.add(t);
        }
        return o("RadioId", x.id, "Name", x.name, "ImageUrl", x.image, "IconUrl", x.icon,
                "Seeds", List.of(o("SeedWeight", 1, "SeedType", x.seedType, "SeedId", x.seedId)), "UserId", me.id,
                "TrackPosition", x.position, "RadioType", x.seedType, "HasMoreTracks", to < x.tracks.size(),
                "Created", date(x.created), "Listened", date(x.created), "TrackCount", x.tracks.size(), "Tracks", tracks);
    }
}
