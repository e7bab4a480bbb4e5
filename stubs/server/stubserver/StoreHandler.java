// Stand-in for the app's backend (not the real service): the music store — searches,
// suggestions, charts, albums, artists, tracks, paged releases and playlists, genres and moods,
// curated radio stations; the artist pages (key songs and releases, similar artists, bio, followers).
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;
import static stubserver.Ajax.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class StoreHandler extends Handler {
    private static final String STORE = "/services/mobile/storeservice.svc/";
    private static final String RADIO = "/services/mobile/radiostationsservice.svc/";
    private static final String ARTIST = "/services/mobile/artistservice.svc/";
    private static final int TOP_TRACKS_PAGE = 20;

    StoreHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(STORE + "search", r -> search(r, r.q("keyword").trim(), null));
        s.route(STORE + "genre-search", r -> search(r, "", r.i("genreid", -1)));
        s.route(STORE + "suggest", this::suggest);
        s.route(STORE + "toptracks", this::topTracks);
        s.route(STORE + "track", r -> ok(d.track(track(r.i("id", -1)), me(r))));
        s.route(STORE + "album", r -> ok(d.album(album(r.i("id", -1)), me(r), true)));
        s.route(STORE + "artist", this::artist);
        s.route(STORE + "paged-topalbums", r -> albums(r, Comparator.comparingInt((Data.Album a) -> -a.fans.size() - plays(a))));
        s.route(STORE + "paged-promoted-releases", r -> albums(r, Comparator.comparingInt((Data.Album a) -> -a.year)));
        s.route(STORE + "paged-featured-playlists", r -> playlists(r, p -> p.featured));
        s.route(STORE + "mood/playlists", r -> playlists(r, p -> p.mood == r.i("id", -1)));
        s.route(STORE + "genres-moods", this::genresAndMoods);
        s.route(STORE + "genres", this::genres);
        s.route(STORE + "topalbums-genres", this::genres);
        s.route(STORE + "toptracks-genres", this::genres);
        s.route(STORE + "genre-info", this::genreInfo);
        s.route(STORE + "splash-screen", this::splashScreen);
        s.route("/services/mobile/releaseservice.svc/similar", this::similarAlbums);
        s.route(ARTIST + "artist", r -> ok(d.artist(artistOf(r), me(r))));
        s.route(ARTIST + "keytracks", r -> artistPage(r, d.topTracks().stream().filter(t -> t.artistId == artistOf(r).id), t -> d.track(t, me(r))));
        s.route(ARTIST + "keyalbums", r -> artistPage(r, d.albums.values().stream().filter(a -> a.artistId == artistOf(r).id)
                .sorted(Comparator.comparingInt((Data.Album a) -> -plays(a))), a -> d.album(a, me(r), false)));
        s.route(ARTIST + "artist/eporlpreleases", r -> artistPage(r, releases(r, a -> a.tracks.size() > 2), a -> d.album(a, me(r), false)));
        s.route(ARTIST + "artist/singles", r -> artistPage(r, releases(r, a -> a.tracks.size() <= 2), a -> d.album(a, me(r), false)));
        s.route(ARTIST + "artist/albums", r -> artistPage(r, releases(r, a -> true), a -> d.album(a, me(r), false)));
        s.route(ARTIST + "artist/appearsinreleases", r -> artistPage(r, d.albums.values().stream().filter(a -> a.artistId != artistOf(r).id
                && a.tracks.stream().anyMatch(t -> t.artistId == artistOf(r).id)), a -> d.album(a, me(r), false)));
        s.route(ARTIST + "playlists", r -> artistPage(r, sortedPlaylists().stream().filter(p -> p.tracks.stream()
                .anyMatch(t -> d.tracks.get(t).artistId == artistOf(r).id)), p -> d.playlist(p, me(r))));
        s.route(ARTIST + "similar", this::similarArtists);
        s.route(ARTIST + "bio", r -> {
            Data.Artist a = artistOf(r);
            String first = a.name + " makes " + d.genreById(a.genre).name() + " music.";
            String body = a.name + " has released " + d.albums.values().stream().filter(al -> al.artistId == a.id)
                    .map(al -> al.name + " (" + al.year + ")").collect(Collectors.joining(", ")) + ".";
            return ok(o("Detail", first + " " + body, "DetailFirstLineHtml", "<p>" + first + "</p>",
                    "DetailBodyHtml", "<p>" + body + "</p>", "Preview", first));
        });
        s.route(ARTIST + "moreinfo", r -> {
            Data.Artist a = artistOf(r);
            IntSummaryStatistics years = d.albums.values().stream().filter(al -> al.artistId == a.id).mapToInt(al -> al.year).summaryStatistics();
            return ok(o("ActiveYears", years.getCount() == 0 ? "" : years.getMin() + "-" + years.getMax(), "Origin", "",
                    "Gallery", List.of(o("ImageUrl", d.image("artist", a.id), "Description", a.name, "Copyright", "")),
                    "GroupMembers", List.of(), "MemberOf", List.of()));
        });
        s.route(ARTIST + "followers", r -> {
            Data.User me = me(r);
            Data.Artist a = d.artists.values().stream().filter(x -> x.module.toString().equals(r.q("id"))).findFirst()
                    .orElseThrow(() -> new StubServer.Fail(1, "Unknown artist"));
            return artistPage(r, a.fans.stream().map(d.users::get).sorted(Comparator.comparing(u -> u.nick)), u -> d.userInfo(u, me));
        });
        s.route(RADIO + "curatedradios", r -> {
            me(r);
            return ok(d.stations.stream().filter(st -> st.category().equalsIgnoreCase(r.q("category"))).map(d::station).collect(Collectors.toList()));
        });
        s.route(RADIO + "curatedradio", r -> {
            me(r);
            return ok(d.station(d.stations.stream().filter(st -> st.id().equals(r.q("stationid"))).findFirst()
                    .orElseThrow(() -> new StubServer.Fail(1, "Unknown station"))));
        });
    }

    Data.Track track(int id) {
        Data.Track t = d.tracks.get(id);
        if (t == null)
            throw new StubServer.Fail(1, "Unknown track " + id);
        return t;
    }

    Data.Album album(int id) {
        Data.Album a = d.albums.get(id);
        if (a == null)
            throw new StubServer.Fail(1, "Unknown album " + id);
        return a;
    }

    private int plays(Data.Album a) {
        return a.tracks.stream().mapToInt(t -> t.plays).sum();
    }

    /** Keyword search (names contain the keyword, any case) or genre search, by category, paged by start/offset. */
    private Object search(StubServer.Req r, String keyword, Integer genre) {
        Data.User me = me(r);
        int category = r.i("category", -1);
        int start = r.i("start", 0), count = r.i("offset", 20);
        if (genre == null && keyword.isEmpty())
            return ok(o("Type", String.valueOf(category), "Items", List.of(), "HasMore", false));
        List<Map<String, Object>> found = switch (category) {
            case 0 -> pick(d.artists.values(), a -> genre != null ? a.genre == genre : Data.matches(a.name, keyword), a -> d.artist(a, me));
            case 1 -> pick(d.albums.values(), a -> genre != null ? a.genre == genre
                    : Data.matches(a.name, keyword) || Data.matches(d.artists.get(a.artistId).name, keyword), a -> d.album(a, me, false));
            case 2 -> pick(d.tracks.values(), t -> genre != null ? t.genre == genre : Data.matches(t.name, keyword)
                    || Data.matches(d.artists.get(t.artistId).name, keyword) || Data.matches(d.albums.get(t.albumId).name, keyword), t -> d.track(t, me));
            case 6 -> pick(sortedPlaylists(), p -> genre == null && Data.matches(p.name, keyword), p -> d.playlist(p, me));
            default -> throw new StubServer.Fail(1, "Unknown search category " + category);
        };
        Map<String, Object> pg = page(found, start, count);
        return ok(o("Type", String.valueOf(category), "Items", pg.get("Items"), "HasMore", pg.get("HasMore")));
    }

    /** A splash picture the app has not shown yet (its ids come back in excludedIds), else any. */
    private Object splashScreen(StubServer.Req r) {
        List<String> seen = List.of(r.q("excludedIds").split(","));
        List<String> ids = new ArrayList<>(List.of("1", "2", "3"));
        ids.removeAll(seen);
        String id = ids.isEmpty() ? "1" : ids.get(0);
        return ok(o("Id", id, "Url", d.image("splash", id), "ColorScheme", "dark", "Density", r.q("screenDensity")));
    }

    private Object suggest(StubServer.Req r) {
        me(r);
        String k = r.q("keyword").trim();
        int max = Math.max(1, r.i("count", 3));
        List<Object> artists = new ArrayList<>(), albums = new ArrayList<>(), tracks = new ArrayList<>(), playlists = new ArrayList<>();
        if (!k.isEmpty()) {
            d.artists.values().stream().filter(a -> Data.matches(a.name, k)).limit(max)
                    .forEach(a -> artists.add(o("ArtistId", a.id, "ArtistName", a.name, "ImageUrl", d.image("artist", a.id))));
            d.albums.values().stream().filter(a -> Data.matches(a.name, k)).limit(max)
                    .forEach(a -> albums.add(o("AlbumId", a.id, "AlbumName", a.name, "ArtistId", a.artistId,
                            "ArtistName", d.artists.get(a.artistId).name, "ImageUrl", d.image("album", a.id))));
            d.tracks.values().stream().filter(t -> Data.matches(t.name, k)).limit(max)
                    .forEach(t -> tracks.add(o("AlbumName", d.albums.get(t.albumId).name, "AlbumId", t.albumId,
                            "ArtistName", d.artists.get(t.artistId).name, "ArtistId", t.artistId,
                            "LargeImageUrl", d.image("album", t.albumId), "ModuleId", t.module, "TrackId", t.id, "TrackName", t.name)));
            sortedPlaylists().stream().filter(p -> Data.matches(p.name, k)).limit(max)
                    .forEach(p -> playlists.add(o("UserId", p.owner.toString(), "UserName", d.users.get(p.owner).nick,
                            "PlaylistId", p.id.toString(), "PlaylistName", p.name, "ItemCount", p.tracks.size(),
                            "ImageUrl", d.image("playlist", p.id))));
        }
        return ok(o("Albums", albums, "Artists", artists, "Tracks", tracks, "Playlists", playlists));
    }

    /** The chart: tracks by popularity, in the given genres (all when none), from offset. */
    private Object topTracks(StubServer.Req r) {
        Data.User me = me(r);
        Set<Integer> genres = Data.ints(r.q("genres"));
        List<Map<String, Object>> list = pick(d.topTracks(), t -> genres.isEmpty() || genres.contains(t.genre), t -> d.track(t, me));
        return ok(page(list, r.i("offset", 0), TOP_TRACKS_PAGE).get("Items"));
    }

    private Object artist(StubServer.Req r) {
        Data.User me = me(r);
        Data.Artist a = d.artists.get(r.i("id", -1));
        if (a == null)
            throw new StubServer.Fail(1, "Unknown artist");
        Map<String, Object> pg = page(pick(d.albums.values(), al -> al.artistId == a.id, al -> d.album(al, me, true)), r.i("start", 0), r.i("offset", 20));
        return ok(o("ArtistInfo", d.artist(a, me), "Items", pg.get("Items"), "HasMore", pg.get("HasMore")));
    }

    /** The artist named by artistid (or id). */
    private Data.Artist artistOf(StubServer.Req r) {
        Data.Artist a = d.artists.get(r.i("artistid", r.i("id", -1)));
        if (a == null)
            throw new StubServer.Fail(1, "Unknown artist");
        return a;
    }

    private java.util.stream.Stream<Data.Album> releases(StubServer.Req r, Predicate<Data.Album> kind) {
        Data.Artist a = artistOf(r);
        return d.albums.values().stream().filter(al -> al.artistId == a.id && kind.test(al)).sorted(Comparator.comparingInt((Data.Album al) -> -al.year));
    }

    /** A page (start, offset = count) of an artist's list. */
    private <T> Object artistPage(StubServer.Req r, java.util.stream.Stream<T> items, Function<T, Map<String, Object>> view) {
        me(r);
        return ok(page(items.map(view).collect(Collectors.toList()), r.i("start", 0), r.i("offset", 20)));
    }

    /** Other artists that share a playlist or a fan with the artist, most shared first. */
    private Object similarArtists(StubServer.Req r) {
        Data.User me = me(r);
        Data.Artist a = artistOf(r);
        Map<Integer, Integer> shared = new java.util.HashMap<>();
        for (Data.Playlist p : d.playlists.values()) {
            Set<Integer> in = p.tracks.stream().map(t -> d.tracks.get(t).artistId).collect(Collectors.toSet());
            if (in.contains(a.id))
                in.forEach(x -> shared.merge(x, 1, Integer::sum));
        }
        for (Data.Artist x : d.artists.values())
            x.fans.stream().filter(a.fans::contains).forEach(f -> shared.merge(x.id, 1, Integer::sum));
        shared.remove(a.id);
        return artistPage(r, shared.keySet().stream().sorted(Comparator.comparingInt((Integer x) -> -shared.get(x)).thenComparingInt(x -> x))
                .map(d.artists::get), x -> d.artist(x, me));
    }

    private Object albums(StubServer.Req r, Comparator<Data.Album> order) {
        Data.User me = me(r);
        Set<Integer> genres = Data.ints(r.q("genres"));
        List<Map<String, Object>> list = d.albums.values().stream().filter(a -> genres.isEmpty() || genres.contains(a.genre))
                .sorted(order.thenComparingInt(a -> a.id)).map(a -> d.album(a, me, false)).collect(Collectors.toList());
        return ok(page(list, r.i("start", 0), r.i("pagesize", 20)));
    }

    private List<Data.Playlist> sortedPlaylists() {
        List<Data.Playlist> list = new ArrayList<>(d.playlists.values());
        list.sort(Comparator.comparing((Data.Playlist p) -> p.name).thenComparing(p -> p.id));
        return list;
    }

    private Object playlists(StubServer.Req r, Predicate<Data.Playlist> which) {
        Data.User me = me(r);
        return ok(page(pick(sortedPlaylists(), which, p -> d.playlist(p, me)), r.i("start", 0), r.i("pagesize", 20)));
    }

    private Object genresAndMoods(StubServer.Req r) {
        me(r);
        List<Data.Genre> all = new ArrayList<>(d.genres);
        all.addAll(d.moods);
        return ok(all.stream().limit(Math.max(0, r.i("size", all.size()))).map(d::genreOrMood).collect(Collectors.toList()));
    }

    private Object genres(StubServer.Req r) {
        Data.User me = me(r);
        return ok(d.genres.stream().limit(Math.max(0, r.i("size", d.genres.size()))).map(g -> d.genreInfo(g, me)).collect(Collectors.toList()));
    }

    private Object genreInfo(StubServer.Req r) {
        Data.User me = me(r);
        Data.Genre g = d.genreById(r.i("genreid", -1));
        if (g == null)
            throw new StubServer.Fail(1, "Unknown genre");
        return ok(o("Description", g.name() + " music",
                "Albums", pick(d.albums.values(), a -> a.genre == g.id(), a -> d.album(a, me, false)),
                "Artists", pick(d.artists.values(), a -> a.genre == g.id(), a -> d.artist(a, me)),
                "Tracks", pick(d.topTracks(), t -> t.genre == g.id(), t -> d.track(t, me))));
    }

    /** Albums of the same genre or artist, at most offset of them. */
    private Object similarAlbums(StubServer.Req r) {
        Data.User me = me(r);
        Data.Album a = album(r.i("id", -1));
        return ok(d.albums.values().stream().filter(x -> x != a && (x.genre == a.genre || x.artistId == a.artistId))
                .limit(Math.max(0, r.i("offset", 4))).map(x -> d.album(x, me, false)).collect(Collectors.toList()));
    }
}
