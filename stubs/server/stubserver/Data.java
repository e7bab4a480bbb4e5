// Stand-in for the app's backend (not the real service): its data set (genres, moods, artists,
// albums, tracks, playlists, stations, users) and the state the app changes, kept in memory,
// with the JSON views in the shapes of the app's model classes.
package stubserver;

import static stubserver.Ajax.date;
import static stubserver.Ajax.o;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class Data {
    /** A genre (type 0) or a mood (type 1). */
    record Genre(int id, int type, String name) {
    }

    /** An artist, album or track: id, name, genre and its fans. */
    static class Item {
        final int id, genre;
        final String name;
        final UUID module;
        final Set<UUID> fans = ConcurrentHashMap.newKeySet();

        Item(int id, String name, int genre) {
            module = uuid(getClass().getSimpleName() + id);
            this.id = id;
            this.name = name;
            this.genre = genre;
        }
    }

    static final class Artist extends Item {
        Artist(int id, String name, int genre) {
            super(id, name, genre);
        }
    }

    static final class Album extends Item {
        final int artistId, year;
        final List<Track> tracks = new ArrayList<>();

        Album(int id, String name, Artist a, int year) {
            super(id, name, a.genre);
            artistId = a.id;
            this.year = year;
        }
    }

    static final class Track extends Item {
        final int no, albumId, artistId, seconds;
        int plays;

        Track(int id, String name, Album al, int no) {
            super(id, name, al.genre);
            albumId = al.id;
            artistId = al.artistId;
            this.no = no;
            seconds = 150 + (id * 37) % 120;
            plays = (id * 7919) % 500;
        }
    }

    static final class Playlist {
        final UUID id, owner;
        String name;
        int mood;
        boolean featured;
        long updated = System.currentTimeMillis();
        final List<Integer> tracks = new CopyOnWriteArrayList<>();
        final Set<UUID> fans = ConcurrentHashMap.newKeySet();

        Playlist(UUID id, UUID owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    record Station(String id, String name, String category, int genre, String country) {
    }

    static final class User {
        final UUID id;
        final String token;
        String email, msisdn, password, first, last, nick, dob = "", country = "CY", fbToken, photo, pushToken;
        String category = "Regular", type = "fendavex";
        /** As the app's gender_array orders it: 0 Male, 1 Female, -1 none. */
        int gender = -1, passwordRequests;
        boolean noSubscription;
        /** paid is set by tests alone: every user of the data set is unpaid, in or past the free preview from joined. */
        boolean paid;
        long joined = System.currentTimeMillis();
        long revision = 1;
        final Set<UUID> follows = ConcurrentHashMap.newKeySet();
        final Map<Integer, Long> fanTracks = new ConcurrentHashMap<>();
        final Map<Integer, Integer> likes = new ConcurrentHashMap<>();

        User(String seed) {
            id = uuid("user:" + seed);
            token = uuid("token:" + seed).toString().replace("-", "");
        }
    }

    record Session(UUID id, User user, String deviceId, String authType) {
    }

    static final class Activity {
        final long id;
        long date = System.currentTimeMillis();
        final User actor;
        final String type, kind, objectId;

        Activity(long id, User actor, String type, String kind, String objectId) {
            this.id = id;
            this.actor = actor;
            this.type = type;
            this.kind = kind;
            this.objectId = objectId;
        }
    }

    /** A country the backend knows: codes, dialling prefix, mobile country code, whether broadcast radio is offered. */
    record Country(String iso2, String iso3, String name, int prefix, String mcc, boolean radio) {
    }

    static final List<Country> COUNTRIES = List.of(new Country("CY", "CYP", "Cyprus", 357, "280", true),
            new Country("GR", "GRC", "Greece", 30, "202", true), new Country("GB", "GBR", "United Kingdom", 44, "234", true),
            new Country("DE", "DEU", "Germany", 49, "262", false), new Country("IT", "ITA", "Italy", 39, "222", false),
            new Country("US", "USA", "United States", 1, "310", false));

    /** The country of an ISO2 code or an MCC; the server's own country when none matches. */
    Country country(String code) {
        return COUNTRIES.stream().filter(c -> c.iso2.equalsIgnoreCase(code) || c.mcc.equals(code)).findFirst()
                .orElse(COUNTRIES.get(0));
    }

    public final String base;
    /** A newer app version to announce in the config (null: the asked one is the latest), and its release type. */
    public volatile String latestVersion;
    public volatile int latestReleaseType = 2;
    final List<Genre> genres = new ArrayList<>(), moods = new ArrayList<>();
    final Map<Integer, Artist> artists = new LinkedHashMap<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Integer, Track> tracks = new LinkedHashMap<>();
    final Map<UUID, Playlist> playlists = new ConcurrentHashMap<>();
    final List<Station> stations = new ArrayList<>();
    final Map<UUID, User> users = new ConcurrentHashMap<>();
    final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    final List<Activity> activities = new CopyOnWriteArrayList<>();
    /** What the server "sent" by e-mail or SMS (passwords), per address, newest last. */
    final Map<String, List<String>> outbox = new ConcurrentHashMap<>();
    /** Events the app reported (launches, logs, notification acks, push tokens). */
    final List<String> events = new CopyOnWriteArrayList<>();
    final User editors;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger seq = new AtomicInteger();

    private static final String[] GENRES = {"Pop", "Rock", "Jazz", "Electronic", "Classical"};
    private static final String[] MOODS = {"Chill", "Workout", "Focus"};
    private static final String[] ARTISTS = {"Nova Lane", "The Copper Tides", "Mira Quartet", "Pulse Array", "Elena Strand"};
    private static final String[] ALBUMS = {"Neon Mornings", "City of Glass", "Low Water", "Rust and Rain", "Blue Hours",
            "After the Set", "Signal Path", "Night Circuit", "Quiet Rooms", "Winter Etudes"};
    private static final String[] TRACKS = {"Morning Light", "Paper Planes", "Golden Hour", "Glass Towers", "Streetlights",
            "Open Window", "Undertow", "Harbour Song", "Dry Season", "Iron Bridge", "Rain Again", "Rusted Gate",
            "Blue Hour", "Slow Walk", "Velvet Night", "Last Call", "Encore", "Soft Landing", "Carrier Wave",
            "Feedback Loop", "Static Bloom", "Midnight Grid", "Pulse Width", "Neon Rain", "First Snow",
            "Empty Hall", "Candle Study", "Frost Etude", "Still Water", "Long Shadow"};
    private static final String[] FEATURED = {"Fresh Picks", "Chill Evening", "Gym Energy", "Deep Focus", "Guitar Days", "Late Night Jazz"};
    private static final int[] FEATURED_MOOD = {0, 101, 102, 103, 0, 101};

    public Data(String base) {
        this.base = base;
        for (int i = 0; i < GENRES.length; i++)
            genres.add(new Genre(i + 1, 0, GENRES[i]));
        for (int i = 0; i < MOODS.length; i++)
            moods.add(new Genre(101 + i, 1, MOODS[i]));
        for (int a = 0; a < ARTISTS.length; a++) {
            Artist ar = new Artist(a + 1, ARTISTS[a], a + 1);
            artists.put(ar.id, ar);
            for (int b = 0; b < 2; b++) {
                Album al = new Album(101 + a * 2 + b, ALBUMS[a * 2 + b], ar, 2016 + a + b * 3);
                albums.put(al.id, al);
                for (int t = 0; t < 3; t++) {
                    Track tr = new Track(1001 + tracks.size(), TRACKS[tracks.size()], al, t + 1);
                    al.tracks.add(tr);
                    tracks.put(tr.id, tr);
                }
            }
        }
        editors = user("editors@music.example", null, null, "Music", "Editors", "Music Editors");
        User anna = user("anna@example.com", "35799000001", "anna1234", "Anna", "Georgiou", "anna");
        User bob = user("bob@example.com", "35799000002", "bob12345", "Bob", "Miller", "bobm");
        User carla = user("carla@example.com", "35799000003", "carla123", "Carla", "Rossi", "carla");
        user("dave@example.com", "35799000004", "dave1234", "Dave", "Stone", "dave").noSubscription = true;
        carla.fbToken = "fb-token-carla";
        anna.joined -= 10 * DAY;
        bob.joined -= 45 * DAY;
        carla.joined -= 3 * DAY;
        anna.gender = carla.gender = 1;
        bob.gender = 0;
        for (int i = 0; i < FEATURED.length; i++) {
            Playlist p = playlist(editors, FEATURED[i]);
            p.featured = true;
            p.mood = FEATURED_MOOD[i];
            for (int k = 0; k < 6; k++)
                p.tracks.add(1001 + (i * 5 + k * 4) % tracks.size());
        }
        playlist(anna, "Road Trip").tracks.addAll(List.of(1001, 1004, 1007, 1010, 1020));
        playlist(anna, "Sunday Jazz").tracks.addAll(List.of(1013, 1014, 1016));
        Playlist bobs = playlist(bob, "Bob's Mix");
        bobs.tracks.addAll(List.of(1005, 1008, 1022, 1027));
        // The Focus mood holds more playlists than a page (20).
        for (int i = 1; i <= 21; i++)
            playlist(editors, "Focus Session " + i).mood = 103;
        for (int i = 0; i < 24; i++)
            fan(i % 2 == 0 ? bob : carla, i % 6 == 5 ? "album" : i % 8 == 7 ? "artist" : "track",
                    String.valueOf(i % 6 == 5 ? 101 + i % albums.size() : i % 8 == 7 ? 1 + i % artists.size() : 1001 + (i * 5) % tracks.size()));
        for (Activity act : activities)
            act.date -= (activities.size() - act.id + 1) * 3_600_000L;
        activity(bob, "music.createplaylist", "playlist", bobs.id.toString());
        fan(anna, "track", "1001");
        fan(anna, "track", "1013");
        fan(anna, "artist", "3");
        anna.likes.put(1001, 1);
        fan(anna, "user", bob.id.toString());
        fan(anna, "user", carla.id.toString());
        fan(bob, "user", anna.id.toString());
        fan(carla, "user", anna.id.toString());
        stations.add(new Station("st-1", "Harbour FM", "recommended", 1, "CY"));
        stations.add(new Station("st-2", "Jazz Cellar Radio", "recommended", 3, "CY"));
        stations.add(new Station("st-3", "Circuit Beats", "recommended", 4, "CY"));
        stations.add(new Station("st-4", "Nova Lane Radio", "artist", 1, "CY"));
        stations.add(new Station("st-5", "Copper Tides Live", "artist", 2, "CY"));
        User maria = user("maria@example.com", "35799000005", "maria123", "Maria", "Christou", "maria");
        maria.type = "mtn";
        mtn.put(maria.id, new MtnSubscription(System.currentTimeMillis() - 10 * 86_400_000L, System.currentTimeMillis() + 20 * 86_400_000L));
    }

    /** A name-based id, the same on every start for the same seed. */
    static UUID uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    User user(String email, String msisdn, String password, String first, String last, String nick) {
        User u = new User(seq.incrementAndGet() + ":" + email + ":" + msisdn);
        u.email = email;
        u.msisdn = msisdn;
        u.password = password;
        u.first = first;
        u.last = last;
        u.nick = nick;
        users.put(u.id, u);
        return u;
    }

    Playlist playlist(User owner, String name) {
        Playlist p = new Playlist(uuid("playlist:" + seq.incrementAndGet()), owner.id, name);
        playlists.put(p.id, p);
        return p;
    }

    synchronized Activity activity(User actor, String type, String kind, String objectId) {
        Activity a = new Activity(activities.size() + 1, actor, type, kind, objectId);
        activities.add(a);
        return a;
    }

    /** Makes the user a fan of a track, album, artist or playlist, or a follower of a user; tells the feed. */
    void fan(User u, String kind, String id) {
        switch (kind) {
            case "track" -> {
                u.fanTracks.put(Integer.parseInt(id), System.currentTimeMillis());
                tracks.get(Integer.parseInt(id)).fans.add(u.id);
            }
            case "album" -> albums.get(Integer.parseInt(id)).fans.add(u.id);
            case "artist" -> artists.get(Integer.parseInt(id)).fans.add(u.id);
            case "playlist" -> playlists.get(UUID.fromString(id)).fans.add(u.id);
            default -> u.follows.add(UUID.fromString(id));
        }
        u.revision++;
        activity(u, "fan." + (kind.equals("user") ? "profile" : kind), kind, id);
    }

    // ---- look-ups ----

    /** The user with this e-mail or mobile number (digits without leading + and 0, with or without the country prefix). */
    User findUser(String name) {
        String n = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        String digits = n.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        for (User u : users.values())
            if (n.equals(u.email) || (!digits.isEmpty() && n.matches("[+0-9 ()-]+")
                    && (digits.equals(u.msisdn) || (country(u.country).prefix() + digits).equals(u.msisdn))))
                return u;
        return null;
    }

    User userByToken(String token) {
        return users.values().stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
    }

    User userById(String id) {
        UUID uuid = Handler.parseUuid(id);
        return uuid == null ? null : users.get(uuid);
    }

    Session newSession(User u, String deviceId, String authType) {
        Session s = new Session(UUID.randomUUID(), u, deviceId, authType);
        sessions.put(s.id(), s);
        return s;
    }

    String newPassword() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /**
     * Nothing reaches the address in this stub; the text is only queued in outbox and printed to
     * standard output, unlike the live service, which e-mails or texts it.
     */
    void send(String address, String text) {
        outbox.computeIfAbsent(address, k -> new CopyOnWriteArrayList<>()).add(text);
        System.out.println("[stub-server] to " + address + ": " + text);
    }

    /** Messages sent to an e-mail address or mobile number (for tests that read a sent password). */
    public List<String> sentTo(String address) {
        return outbox.getOrDefault(address, List.of());
    }

    String image(String kind, Object id) {
        return base + "/media/images/" + kind + "/" + id + ".png";
    }

    static boolean matches(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    // ---- JSON views, in the field names of the app's model classes ----

    Map<String, Object> genreInfo(Genre g, User viewer) {
        boolean inCollection = viewer != null && viewer.fanTracks.keySet().stream().anyMatch(t -> tracks.get(t).genre == g.id);
        return o("GenreId", g.id, "Type", g.type, "Name", g.name, "TagType", g.type, "inNewReleases", g.type == 0,
                "inTopTracks", g.type == 0, "InUserCollection", inCollection, "ImageUrl", image("genre", g.id),
                "IconUrl", image("genre-icon", g.id), "Description", g.name + " music");
    }

    Map<String, Object> genreOrMood(Genre g) {
        long count = playlists.values().stream().filter(p -> p.mood == g.id).count();
        return o("Description", g.name + (g.type == 0 ? " music" : " playlists"), "IconUrl", image("genre-icon", g.id),
                "Id", g.id, "ImageUrl", image("genre", g.id), "Name", g.name, "NameDefault", g.name,
                "PlaylistCount", (int) count, "Type", g.type);
    }

    Genre genreById(int id) {
        return genres.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    List<Map<String, Object>> genreList(int id) {
        Genre g = genreById(id);
        return g == null ? List.of() : List.of(genreInfo(g, null));
    }

    Map<String, Object> artist(Artist a, User v) {
        int trackCount = (int) tracks.values().stream().filter(t -> t.artistId == a.id).count();
        int albumCount = (int) albums.values().stream().filter(al -> al.artistId == a.id).count();
        return o("ObjectType", "artist", "ModuleId", a.module, "ArtistId", a.id, "ArtistName", a.name,
                "ArtistPhoto", image("artist", a.id), "ArtistLargePhoto", image("artist", a.id), "FansCount", a.fans.size(),
                "IsUserFan", v != null && a.fans.contains(v.id), "TrackCount", trackCount, "AlbumCount", albumCount,
                "Genres", genreList(a.genre));
    }

    Map<String, Object> album(Album a, User v, boolean withTracks) {
        List<Map<String, Object>> list = withTracks ? a.tracks.stream().map(t -> track(t, v)).collect(Collectors.toList()) : null;
        int duration = a.tracks.stream().mapToInt(t -> t.seconds).sum();
        return o("ObjectType", "album", "ModuleId", a.module, "AlbumId", a.id, "ArtistId", a.artistId,
                "FansCount", a.fans.size(), "AlbumName", a.name, "AlbumPhoto", image("album", a.id),
                "AlbumTrackCount", a.tracks.size(), "ArtistName", artists.get(a.artistId).name,
                "ReleaseDate", "01 March " + a.year, "Tracks", list,
                "PLine", "(P) " + a.year + " " + artists.get(a.artistId).name, "IsExplicit", false,
                "AlbumDuration", duration, "IsUserFan", v != null && a.fans.contains(v.id),
                "AlbumLargePhoto", image("album", a.id), "IsOwner", false, "IsStreamable", true,
                "ReleaseYear", String.valueOf(a.year), "Genres", genreList(a.genre));
    }

    /** A MobileFullTrack. */
    Map<String, Object> track(Track t, User v) {
        Album al = albums.get(t.albumId);
        Long added = v == null ? null : v.fanTracks.get(t.id);
        return o("ObjectType", "track", "ModuleId", t.module, "TrackId", t.id, "TrackName", t.name, "TrackNumber", t.no,
                "TrackDuration", t.seconds, "ArtistId", t.artistId, "ArtistName", artists.get(t.artistId).name,
                "IsOwner", false, "IsExplicit", false, "IsPreview", false, "IsStreamable", true,
                "IsUserFan", added != null, "AlbumId", t.albumId, "ImageUrl", image("album", al.id),
                "AlbumName", al.name, "LikeMark", v == null ? 0 : v.likes.getOrDefault(t.id, 0),
                "DateUserAdded", added == null ? null : date(added), "LargeImageUrl", image("album", al.id),
                "Genres", genreList(t.genre));
    }

    Map<String, Object> playlist(Playlist p, User v) {
        User owner = users.get(p.owner);
        int duration = p.tracks.stream().mapToInt(id -> tracks.get(id).seconds).sum();
        return o("PlaylistId", p.id, "Name", p.name, "Duration", duration, "OwnerId", p.owner,
                "OwnerNickName", owner.nick, "OwnerPhotoUrl", image("user", owner.id), "PhotoUrl", image("playlist", p.id),
                "LargePhotoUrl", image("playlist", p.id), "DateUpdated", date(p.updated), "FanCount", p.fans.size(),
                "ItemCount", p.tracks.size(), "ViewerIsFan", v != null && p.fans.contains(v.id),
                "IsOwner", v != null && v.id.equals(p.owner), "isRecommended", p.featured);
    }

    Map<String, Object> playlistWithItems(Playlist p, User v) {
        Map<String, Object> m = playlist(p, v);
        List<Map<String, Object>> items = new ArrayList<>();
        int pos = 0;
        for (int id : p.tracks) {
            Map<String, Object> t = track(tracks.get(id), v);
            t.put("Position", pos);
            t.put("ItemId", (long) pos++);
            items.add(t);
        }
        m.put("ServerTime", date(System.currentTimeMillis()));
        m.put("Items", items);
        return m;
    }

    /** A UserInfo as seen by the viewer. */
    Map<String, Object> userInfo(User u, User v) {
        int fans = followers(u).size();
        boolean self = v != null && v.id.equals(u.id);
        return o("UserId", u.id, "IsDefaultFollower", false, "ShowFollowButton", !self, "UserCategory", 0,
                "CanBeFollowed", !self, "ImageUrl", u.photo != null ? u.photo : image("user", u.id),
                "Location", u.country, "LastName", u.last, "FirstName", u.first, "DateOfBirth", u.dob,
                "Gender", u.gender, "Nickname", u.nick, "NumberOfFans", fans, "NumberOfFollowing", u.follows.size(),
                "SmallImageUrl", u.photo != null ? u.photo : image("user", u.id), "UserStatus", true,
                "ViewerIsFan", v != null && v.follows.contains(u.id));
    }

    static final long DAY = 86_400_000L;
    static final int PREVIEW_DAYS = 30;

    /** When the user's free preview ends (or has ended): PREVIEW_DAYS after joining; for a paid user, the paid month's end. */
    long whenExpires(User u) {
        long end = u.joined + PREVIEW_DAYS * DAY;
        return u.paid ? Math.max(end, System.currentTimeMillis()) + PREVIEW_DAYS * DAY : end;
    }

    boolean inPreview(User u) {
        return !u.paid && whenExpires(u) > System.currentTimeMillis();
    }

    /** The user's streaming role (a MusicRole): the free preview (RoleId 4) while it lasts or after it ended; Premium only if paid. */
    Map<String, Object> role(User u) {
        return o("Role", u.paid ? "Premium" : "Preview", "RoleId", u.paid ? 2 : 4,
                "State", u.paid ? "Active" : inPreview(u) ? "Preview" : "PreviewExpired", "IsActive", u.paid || inPreview(u),
                "IsPaid", u.paid, "CancelType", "NotCancelled", "IsFree", !u.paid, "WhenExpires", date(whenExpires(u)),
                "StartDate", date(u.joined), "SubscriptionId", u.paid ? "sub-" + u.id : "", "PaymentProviderTypeId", u.paid ? 7 : 0);
    }

    /** A SecureSession. */
    Map<String, Object> secureSession(Session s) {
        User u = s.user;
        Map<String, Object> details = o("CountryCode", country(u.country).prefix(), "IsoCode", u.country, "Tokens", 0.0,
                "SubscriptionAvailabitlity", List.of(), "StreamingInfo", role(u), "Msisdn", u.msisdn, "Carrier", "fendavex");
        return o("SessionId", s.id, "UserId", u.id, "FbId", 0L, "DisplayName", u.nick, "FirstName", u.first,
                "LastName", u.last, "UserMediumPhoto", u.photo != null ? u.photo : image("user", u.id),
                "SignalRUrl", u.email, "ShopCountryId", u.country, "UserSecurityToken", u.token,
                "UserType", u.type, "InitialPromo", o("ShowPromoVew", false, "ImageUrl", "", "PromoText", "", "PromoTitle", ""),
                "AuthenticationType", s.authType, "SubscriptionDetails", details, "UserCategory", u.category);
    }

    /** The activity object (lower-case names, as ActivityInfoDeserializer reads them). */
    Map<String, Object> activityObject(String kind, String id, User v) {
        switch (kind) {
            case "track": {
                Track t = tracks.get(Integer.parseInt(id));
                Album al = albums.get(t.albumId);
                return o("activityobjecttype", kind, "id", id, "moduleid", t.module.toString(), "name", t.name,
                        "photourl", image("album", al.id), "largephotourl", image("album", al.id), "detailsurl", "/track/" + id,
                        "fansnumber", t.fans.size(), "viewerisfan", v != null && v.fanTracks.containsKey(t.id),
                        "artistid", String.valueOf(t.artistId), "albumid", String.valueOf(al.id), "albumname", al.name,
                        "artistname", artists.get(t.artistId).name, "duration", t.seconds);
            }
            case "album": {
                Album al = albums.get(Integer.parseInt(id));
                return o("activityobjecttype", kind, "id", id, "moduleid", al.module.toString(), "name", al.name,
                        "photourl", image("album", al.id), "largephotourl", image("album", al.id), "detailsurl", "/album/" + id,
                        "fansnumber", al.fans.size(), "viewerisfan", v != null && al.fans.contains(v.id),
                        "artistid", String.valueOf(al.artistId), "artistname", artists.get(al.artistId).name);
            }
            case "artist": {
                Artist a = artists.get(Integer.parseInt(id));
                return o("activityobjecttype", kind, "id", id, "moduleid", a.module.toString(), "name", a.name,
                        "photourl", image("artist", a.id), "largephotourl", image("artist", a.id), "detailsurl", "/artist/" + id,
                        "fansnumber", a.fans.size(), "viewerisfan", v != null && a.fans.contains(v.id));
            }
            case "playlist": {
                Playlist p = playlists.get(UUID.fromString(id));
                return o("activityobjecttype", kind, "id", id, "moduleid", id, "name", p.name,
                        "photourl", image("playlist", id), "largephotourl", image("playlist", id), "detailsurl", "/playlists/" + id,
                        "fansnumber", p.fans.size(), "viewerisfan", v != null && p.fans.contains(v.id),
                        "ownerid", p.owner.toString(), "trackscount", p.tracks.size());
            }
            default: {
                User u = userById(id);
                int fans = followers(u).size();
                return o("activityobjecttype", "user", "id", id, "moduleid", id, "name", u.nick,
                        "photourl", image("user", id), "largephotourl", image("user", id), "detailsurl", "/user/" + id,
                        "fansnumber", fans, "viewerisfan", v != null && v.follows.contains(u.id));
            }
        }
    }

    Set<UUID> followers(User u) {
        Set<UUID> set = new LinkedHashSet<>();
        users.values().stream().filter(x -> x.follows.contains(u.id)).forEach(x -> set.add(x.id));
        return set;
    }

    /** A PortalUserActivityInfoDto. */
    Map<String, Object> activity(Activity a, User v) {
        // A follow of the viewer is a "follows you" (fan.myprofile); its object is the follower, whom the card follows back.
        boolean followsYou = a.type.equals("fan.profile") && v != null && a.objectId.equals(v.id.toString());
        long minutes = Math.max(0, (System.currentTimeMillis() - a.date) / 60000);
        String time = minutes < 60 ? minutes + " min ago" : minutes < 1440 ? (minutes / 60) + " h ago" : (minutes / 1440) + " d ago";
        String info = a.type.equals("music.createplaylist") ? "created a playlist" : "became a fan of this " + a.kind;
        return o("activityactor", activityObject("user", a.actor.id.toString(), v), "activitydate", date(a.date),
                "type", followsYou ? "fan.myprofile" : a.type, "activityid", a.id, "devicetype", "android", "isavailable", true,
                "activityobject", activityObject(a.kind, followsYou ? a.actor.id.toString() : a.objectId, v), "timetext", time,
                "infotext", a.actor.nick + " " + info, "infocallouttext", "", "infononavailblecallouttext", "");
    }

    Map<String, Object> station(Station s) {
        Genre g = genreById(s.genre);
        String stream = base + "/media/stations/" + s.id + ".wav";
        return o("id", s.id, "name", s.name, "subtext", g.name, "description", s.name + " plays " + g.name,
                "bitrate", "128", "formats", List.of("wav"), "image", image("station", s.id), "stream", stream,
                "url", base + "/stations/" + s.id, "geo", o("country_iso", s.country, "country_name", country(s.country).name(), "city", ""),
                "genres", List.of(o("id", String.valueOf(g.id), "name", g.name, "category", s.category)),
                "streams", List.of(o("type", "direct", "status", "online", "url", stream, "hasPlaylist", false,
                        "bandwidth", "128", "format", "wav")),
                "liked", false, "numberOfLikes", 0, "lang", "en", "health", o("checks", 1, "reliability", 100),
                "isArtist", s.category.equals("artist"), "category", s.category, "hashtags", List.of(g.name.toLowerCase(Locale.ROOT)),
                "curator", curator(s));
    }

    /** A StationCurator: the artist of the genre for an artist station, the editors for the others. */
    Map<String, Object> curator(Station s) {
        Artist a = s.category.equals("artist") ? artists.values().stream().filter(x -> x.genre == s.genre).findFirst().orElse(null) : null;
        return a == null ? o("curatorId", editors.id.toString(), "name", editors.nick, "image", image("user", editors.id), "isArtist", false)
                : o("curatorId", String.valueOf(a.id), "name", a.name, "image", image("artist", a.id),
                "signatureUrl", image("signature", a.id), "isArtist", true);
    }

    /** Tracks ordered by popularity (plays, fans, likes). */
    List<Track> topTracks() {
        List<Track> list = new ArrayList<>(tracks.values());
        list.sort(Comparator.comparingInt((Track t) -> t.plays + 10 * t.fans.size()
                + 5 * (int) users.values().stream().filter(u -> u.likes.getOrDefault(t.id, 0) > 0).count()).reversed()
                .thenComparingInt(t -> t.id));
        return list;
    }

    /** The genres and artists each user picked in the taste maker. */
    final Map<UUID, Set<Integer>> tasteGenres = new ConcurrentHashMap<>(), tasteArtists = new ConcurrentHashMap<>();

    /** A carrier (MTN) bundle: its dates, whether it is in its free month, and how it was cancelled (0 not, 2 by the user). */
    static final class MtnSubscription {
        final UUID id = UUID.randomUUID();
        final long start;
        long end;
        boolean free = true;
        int cancellation;

        MtnSubscription(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /** MTN bundles per user; profile photos the users uploaded, per user. */
    final Map<UUID, MtnSubscription> mtn = new ConcurrentHashMap<>();
    final Map<UUID, byte[]> photos = new ConcurrentHashMap<>();

    static Set<Integer> ints(String csv) {
        Set<Integer> set = new LinkedHashSet<>();
        for (String s : csv.split(","))
            if (s.trim().matches("-?\\d+"))
                set.add(Integer.parseInt(s.trim()));
        return set;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
