// Stand-in for the app's backend (not the real service): the player — stream and download links
// of the tracks (player/items), the play history and its single-stream rule, buffering logs —
// and the likes of tracks.
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;
import static stubserver.Ajax.page;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

class PlayerHandler extends Handler {
    private static final String PLAYER = "/services/mobile/playerservice.svc/";
    private static final String LIKES = "/services/mobile/likeservice.svc/";
    /** ErrorId of a play report from a device while another device of the account plays. */
    static final int PLAYING_ELSEWHERE = 17;
    /** How long a stream link stays valid, and how long a device holds the stream without a report. */
    private static final long LINK_MILLIS = 3_600_000L, STREAM_MILLIS = 120_000L;
    /** The bitrate of the served WAV files (8 kHz, 16 bit, mono). */
    private static final int BITRATE = 128;
    private static final String[] REPORTS = {"Start", "End", "StartFromPause", "Heartbeat"};

    /** A reported play: track, device, kind of report, time. */
    record Play(int trackId, String device, String type, long time) {
    }

    private final Map<UUID, List<Play>> history = new ConcurrentHashMap<>();
    /** Per user the device that plays now and the time of its last report. */
    private final Map<UUID, Play> streaming = new ConcurrentHashMap<>();

    PlayerHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(PLAYER + "player/items", this::items);
        s.route(PLAYER + "playhistory", this::report);
        s.route(PLAYER + "getplayhistory", this::recent);
        s.route(PLAYER + "buffering-history", this::bufferLogs);
        s.route(LIKES + "likes/tracks/like", r -> {
            Data.User me = me(r);
            Data.Track t = track(r.i("id", -1));
            int mark = Integer.signum(r.i("mark", 0));
            if (mark == 0)
                me.likes.remove(t.id);
            else
                me.likes.put(t.id, mark);
            return ok(mark);
        });
        s.route(LIKES + "likes/tracks/info", r -> {
            Data.User me = me(r);
            return ok(Data.ints(r.q("ids")).stream().filter(d.tracks::containsKey)
                    .map(id -> o("Id", String.valueOf(id), "Mark", me.likes.getOrDefault(id, 0))).collect(Collectors.toList()));
        });
    }

    Data.Track track(int id) {
        Data.Track t = d.tracks.get(id);
        if (t == null)
            throw new StubServer.Fail(1, "Unknown track");
        return t;
    }

    /**
     * The links of the asked tracks (unknown ids left out). The users of this backend have no paid
     * plan (Data.role), so they stream previews: a link to play, none to keep for offline use.
     */
    private Object items(StubServer.Req r) {
        boolean paid = Boolean.TRUE.equals(d.role(me(r)).get("IsPaid"));
        long expires = System.currentTimeMillis() + LINK_MILLIS;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : Data.ints(r.q("ids")))
            if (d.tracks.containsKey(id))
                list.add(o("TrackId", id, "DownloadUrl", d.base + "/media/tracks/" + id + ".wav", "ExpirationDate", Ajax.date(expires),
                        "IsOwned", false, "IsPreview", !paid, "IsStreamable", true, "Bitrate", BITRATE,
                        "IsEncrypted", false, "IsFull", paid));
        return ok(list);
    }

    /**
     * Records a report of the played track (type: Start, End, StartFromPause, Heartbeat). A start
     * takes the account's stream for the device; a report from another device while that one
     * still plays is refused with 17.
     */
    private Object report(StubServer.Req r) {
        Data.Session s = session(r);
        Data.Track t = track(r.i("trackid", -1));
        int type = r.i("type", -1);
        if (type < 0 || type >= REPORTS.length)
            throw new StubServer.Fail(1, "Unknown report type");
        String device = r.q("deviceid").isEmpty() ? s.deviceId() : r.q("deviceid");
        Play play = new Play(t.id, device, REPORTS[type], System.currentTimeMillis());
        Play current = streaming.get(s.user().id);
        if (type != 0 && current != null && !current.device().equals(device) && play.time() - current.time() < STREAM_MILLIS)
            throw new StubServer.Fail(PLAYING_ELSEWHERE, "The account is playing on another device");
        if (type == 1)
            streaming.remove(s.user().id, current);
        else
            streaming.put(s.user().id, play);
        if (type == 0) {
            t.plays++;
            history.computeIfAbsent(s.user().id, k -> new CopyOnWriteArrayList<>()).add(play);
        }
        return ok(o("key", t.id, "value", play.type()));
    }

    /** Keeps how many buffering reports a signed-in device sent (the session is in the posted JSON). */
    private Object bufferLogs(StubServer.Req r) {
        Map<?, ?> logs = StubServer.GSON.fromJson(r.bodyText(), Map.class);
        UUID id = parseUuid(String.valueOf(logs.get("sessionid")));
        Data.Session s = id == null ? null : d.sessions.get(id);
        if (s == null)
            throw new StubServer.Fail(INVALID_SESSION, "Invalid session");
        List<?> entries = (List<?>) logs.get("entries");
        d.events.add("buffering " + s.user().id + " " + logs.get("deviceid") + " " + (entries == null ? 0 : entries.size()));
        return ok("ok");
    }

    /** The tracks the user started, the latest first, each once. */
    private Object recent(StubServer.Req r) {
        Data.User me = me(r);
        List<Play> plays = new ArrayList<>(history.getOrDefault(me.id, List.of()));
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = plays.size() - 1; i >= 0; i--)
            ids.add(plays.get(i).trackId());
        List<Map<String, Object>> list = ids.stream().map(id -> d.track(d.tracks.get(id), me)).collect(Collectors.toList());
        return ok(page(list, r.i("start", 0), r.i("pagesize", 20)));
    }
}
