// Stand-in for the app's backend (not the real service): the playlist edits the library sync
// sends (create, set the tracks, rename, delete), applied to the data set in memory. Each answers
// the playlist's id and name as the {key, value} pair the app reads.
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;

import java.util.UUID;

class PlaylistEditHandler extends Handler {
    private static final String LIB = "/services/mobile/libraryservice.svc/";

    PlaylistEditHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(LIB + "createplaylist", r -> {
            Data.User me = me(r);
            if (r.q("playlistname").isEmpty())
                throw new StubServer.Fail(1, "A playlist needs a name");
            return changed(me, d.playlist(me, r.q("playlistname")));
        });
        s.route(LIB + "updateplaylist", r -> {
            Data.User me = me(r);
            Data.Playlist p = mine(r, me);
            p.tracks.clear();
            for (int id : Data.ints(r.q("trackid")))
                if (d.tracks.containsKey(id))
                    p.tracks.add(id);
            return changed(me, p);
        });
        s.route(LIB + "renameplaylist", r -> {
            Data.User me = me(r);
            Data.Playlist p = mine(r, me);
            if (r.q("playlistname").isEmpty())
                throw new StubServer.Fail(1, "A playlist needs a name");
            p.name = r.q("playlistname");
            return changed(me, p);
        });
        s.route(LIB + "deleteplaylist", r -> {
            Data.User me = me(r);
            Data.Playlist p = mine(r, me);
            d.playlists.remove(p.id);
            d.activities.removeIf(a -> a.objectId.equals(p.id.toString()));
            return changed(me, p);
        });
    }

    /** The playlist named by playlistid, which the user must own. */
    private Data.Playlist mine(StubServer.Req r, Data.User me) {
        UUID id = parseUuid(r.q("playlistid"));
        Data.Playlist p = id == null ? null : d.playlists.get(id);
        if (p == null)
            throw new StubServer.Fail(1, "Unknown playlist");
        if (!p.owner.equals(me.id))
            throw new StubServer.Fail(1, "Not the owner of the playlist");
        return p;
    }

    private Object changed(Data.User me, Data.Playlist p) {
        p.updated = System.currentTimeMillis();
        me.revision++;
        return ok(o("key", p.id, "value", p.name));
    }
}
