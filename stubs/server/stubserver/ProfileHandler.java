// Stand-in for the app's backend (not the real service): the settings, account and profile
// endpoints — the terms and privacy pages, the first opt-in offer (v1), the MTN bundle status and
// its cancellation, the private profile and its edits (name, e-mail, photo upload and delete, the
// uploaded photos served back), a user's top tracks and followers / following lists.
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

class ProfileHandler extends Handler {
    private static final String PROFILE = "/services/mobile/profileservice.svc/";
    private static final String MTN = "/services/mtn/mtnmobileservice.svc/";
    private static final String DOCS = "/app2/docs/mobile/";
    private static final String AVATARS = "/media/avatars/";

    ProfileHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.routePrefix(DOCS, this::document);
        s.route("/services/mobile/subscriptionservice.svc/optin-parameters", this::optinFlow);
        s.route(MTN + "status", r -> {
            Data.MtnSubscription m = d.mtn.get(me(r).id);
            return ok(m == null ? null : mtnStatus(m));
        });
        s.route(MTN + "cancel-subscription", this::cancelMtn);
        s.route(PROFILE + "private-profile", r -> ok(privateInfo(me(r))));
        s.route(PROFILE + "updatebasicinfo", this::updateBasicInfo);
        s.route(PROFILE + "change-email", this::changeEmail);
        s.route(PROFILE + "delete-photo", r -> {
            Data.User u = me(r);
            d.photos.remove(u.id);
            u.photo = null;
            return ok("ok");
        });
        s.route("/services/mobile/avatar/upload.ashx", this::uploadPhoto);
        s.routePrefix(AVATARS, r -> {
            byte[] photo = d.photos.get(UUID.fromString(r.path.substring(AVATARS.length(), AVATARS.length() + 36)));
            return photo == null ? null : new StubServer.Raw(photo[0] == (byte) 0x89 ? "image/png" : "image/jpeg", photo);
        });
        s.route(PROFILE + "usertoptracks", r -> {
            Data.User owner = owner(r), me = me(r);
            return ok(d.topTracks().stream().filter(t -> owner.fanTracks.containsKey(t.id)).limit(20)
                    .map(t -> d.track(t, me)).collect(Collectors.toList()));
        });
        s.route(PROFILE + "followedby", r -> users(r, d.followers(owner(r))));
        s.route(PROFILE + "following", r -> users(r, owner(r).follows));
    }

    /** The terms or the privacy policy, for any brand and language folder. */
    private Object document(StubServer.Req r) {
        String title = r.path.endsWith("/termsandconditions.html") ? "Terms and conditions"
                : r.path.endsWith("/privacypolicy.html") ? "Privacy policy" : null;
        return title == null ? null : new StubServer.Raw("text/html; charset=utf-8",
                ("<html><body><h1>" + title + "</h1><p>Stand-in document of the test backend.</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The first opt-in offer (OptinFlowInfo): the same Google Play plan as v2, plus the carrier SMS where the SIM is known. */
    private Object optinFlow(StubServer.Req r) {
        String mcc = r.q("mcc");
        Data.Country country = d.country(mcc);
        boolean sim = country.mcc().equals(mcc);
        return ok(o("CountryCode", country.iso2(), "Offer", "Premium: unlimited music and offline listening",
                "Footer", "4.99 EUR / month", "Footer2", "Prices include VAT.", "UnsubscribeInfo", "You can cancel at any time.",
                "SimOperator", mcc + r.q("mnc"), "Type", 1, "ShowLogin", true, "IsRenewable", true,
                "GooglePlay", o("Products", List.of(o("ProductName", "premium_monthly", "Description", "Premium"))),
                "Carrier", sim ? o("SmsList", List.of(o("ServiceNumber", "5050", "IsSilent", false, "Keyword", "MUSIC ON")),
                        "IsDoubleOptIn", false) : null));
    }

    /** An MTNSubscriptionStatusDto. */
    private Object mtnStatus(Data.MtnSubscription m) {
        return o("SubscriptionId", m.id, "BundleName", "MTN Music", "StartDateUtc", Ajax.date(m.start),
                "EndDateUtc", Ajax.date(m.end), "FreeUntilUtc", m.free ? Ajax.date(m.end) : null,
                "IsInFreePeriod", m.free, "MonthsOfFreeTrial", 1, "cancellationType", m.cancellation,
                "CancellationDateUtc", m.cancellation != 0 ? Ajax.date(m.end) : null,
                "CanBeCancelled", m.cancellation == 0 && m.end > System.currentTimeMillis(), "IsHardBundle", false,
                "SubscriptionType", 0, "UpdateUtc", Ajax.date(System.currentTimeMillis()));
    }

    /** Ends the user's running bundle now, as cancelled by the user; false when there is none to cancel. */
    private Object cancelMtn(StubServer.Req r) {
        Data.MtnSubscription m = d.mtn.get(me(r).id);
        if (m == null || m.cancellation != 0 || m.end <= System.currentTimeMillis())
            return ok(false);
        m.cancellation = 2;
        m.end = System.currentTimeMillis();
        return ok(true);
    }

    /** A UserPrivateInfo. */
    private Object privateInfo(Data.User u) {
        return o("UserId", u.id, "Email", u.email, "UserCategory", 0, "ImageUrl", u.photo, "FirstName", u.first,
                "LastName", u.last, "DateOfBirth", u.dob, "Gender", u.gender, "Nickname", u.nick, "Msisdn", u.msisdn,
                "UserType", u.type);
    }

    /** The user whose session the JSON body names. */
    private Data.User bodyUser(JsonObject body) {
        UUID id = body.has("sessionid") ? parseUuid(body.get("sessionid").getAsString()) : null;
        Data.Session s = id == null ? null : d.sessions.get(id);
        if (s == null)
            throw new StubServer.Fail(INVALID_SESSION, "Invalid session");
        return s.user();
    }

    private Object updateBasicInfo(StubServer.Req r) {
        JsonObject b = StubServer.GSON.fromJson(r.bodyText(), JsonObject.class);
        Data.User u = bodyUser(b);
        if (!b.has("firstname") || b.get("firstname").getAsString().trim().isEmpty())
            throw new StubServer.Fail(1, "The first name is required");
        u.first = b.get("firstname").getAsString().trim();
        u.last = b.has("lastname") ? b.get("lastname").getAsString().trim() : "";
        if (b.has("dateofbirth"))
            u.dob = b.get("dateofbirth").getAsString();
        if (b.has("gender"))
            u.gender = b.get("gender").getAsInt();
        u.revision++;
        return ok("ok");
    }

    /** Takes the new address and sends it a verification mail; refused when malformed or another user's. */
    private Object changeEmail(StubServer.Req r) {
        JsonObject b = StubServer.GSON.fromJson(r.bodyText(), JsonObject.class);
        Data.User u = bodyUser(b);
        String email = b.has("email") ? b.get("email").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new StubServer.Fail(1, "Invalid e-mail address");
        Data.User other = d.findUser(email);
        if (other != null && other != u)
            throw new StubServer.Fail(-13, "The e-mail address is in use");
        u.email = email;
        d.send(email, "Please confirm your e-mail address");
        return ok("ok");
    }

    /** Takes the multipart "file" part; it must be a PNG or JPEG. The photo is then served under its own link. */
    private Object uploadPhoto(StubServer.Req r) {
        Data.User u = me(r);
        byte[] image = filePart(r.body);
        boolean png = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P';
        boolean jpeg = image.length > 2 && image[0] == (byte) 0xff && image[1] == (byte) 0xd8;
        if (!png && !jpeg)
            throw new StubServer.Fail(1, "The file is not an image");
        d.photos.put(u.id, image);
        u.photo = d.base + AVATARS + u.id + "-" + (++u.revision) + (png ? ".png" : ".jpg");
        return ok(u.photo);
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] filePart(byte[] body) {
        int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (eol < 0)
            return new byte[0];
        byte[] boundary = ("\r\n" + new String(body, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), eol) + 4;
        int end = indexOf(body, boundary, start);
        return start < 4 || end < 0 ? new byte[0] : Arrays.copyOfRange(body, start, end);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(0, from); i <= data.length - part.length; i++)
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
                return i;
        return -1;
    }

    /** One page of users as UserInfo, from start, at most offset (the page size the app sends under that name). */
    private Object users(StubServer.Req r, java.util.Collection<UUID> ids) {
        Data.User me = me(r);
        List<Object> list = ids.stream().map(d.users::get).filter(x -> x != null).map(x -> d.userInfo(x, me))
                .collect(Collectors.toList());
        return ok(Ajax.page(list, r.i("start", 0), r.i("offset", 20)));
    }
}
