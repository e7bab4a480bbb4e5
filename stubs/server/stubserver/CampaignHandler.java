// Stand-in for the app's backend (not the real service): the pictures of pushed items
// (campaign/mediaitemsservice), the campaign links (a path named after an album, artist or featured
// playlist leads to that item) and the analytics tracking endpoint, which keeps the events it takes.
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

class CampaignHandler extends Handler {
    private static final String MEDIA = "/services/mobile/campaign/mediaitemsservice.svc/";

    CampaignHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(MEDIA + "artist", r -> {
            Data.Artist a = d.artists.get(r.i("id", -1));
            return a == null ? unknown() : ok(o("ArtistName", a.name, "ArtistImageUrl", d.image("artist", a.id),
                    "ArtistLargeImageUrl", d.image("artist", a.id)));
        });
        s.route(MEDIA + "album", r -> {
            Data.Album a = d.albums.get(r.i("id", -1));
            return a == null ? unknown() : ok(o("AlbumName", a.name, "ArtistName", d.artists.get(a.artistId).name,
                    "AlbumImageUrl", d.image("album", a.id), "AlbumLargeImageUrl", d.image("album", a.id)));
        });
        s.route(MEDIA + "track", r -> {
            Data.Track t = d.tracks.get(r.i("id", -1));
            return t == null ? unknown() : ok(o("TrackName", t.name, "ArtistName", d.artists.get(t.artistId).name,
                    "AlbumName", d.albums.get(t.albumId).name, "TrackImageUrl", d.image("album", t.albumId),
                    "TrackLargeImageUrl", d.image("album", t.albumId)));
        });
        s.route(MEDIA + "playlist", r -> {
            UUID id = parseUuid(r.q("id"));
            Data.Playlist p = id == null ? null : d.playlists.get(id);
            return p == null ? unknown() : ok(o("PlaylistName", p.name, "PlaylistImageUrl", d.image("playlist", p.id),
                    "PlaylistImageLargeUrl", d.image("playlist", p.id), "Creator", d.users.get(p.owner).nick));
        });
        s.route("/services/mobile/campaign/campaignservice.svc/campaign", r -> {
            me(r);
            String path = r.q("path").split("\\?")[0].replaceAll("^/+|/+$", "");
            return ok(o("referrer", referrer(path)));
        });
        s.route("/events/tracking", r -> {
            JsonObject event = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            d.events.add("tracking " + (event.has("action") ? event.get("action").getAsString() : "") + " " + event);
            return ok(true);
        });
    }

    private static Ajax unknown() {
        return Ajax.error(1, "Unknown item");
    }

    /** The referrer of a campaign path: the album, artist or featured playlist whose name it spells; null for none. */
    private String referrer(String path) {
        for (Data.Album a : d.albums.values())
            if (slug(a.name).equals(path))
                return link("album", String.valueOf(a.id), path);
        for (Data.Artist a : d.artists.values())
            if (slug(a.name).equals(path))
                return link("artist", String.valueOf(a.id), path);
        for (Data.Playlist p : d.playlists.values())
            if (p.featured && slug(p.name).equals(path))
                return link("playlist", p.id.toString(), path);
        return null;
    }

    private static String link(String type, String id, String campaign) {
        return "deeplink_type=" + type + "&deeplink_id=" + id + "&utm_source=campaign&utm_campaign=" + campaign;
    }

    /** "Neon Mornings" -> "neon-mornings". */
    static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
