// Stand-in for the app's backend (not the real service): the sign-in area's billing and
// onboarding endpoints — the web opt-in plans (Fortumo, MobilTek) with pages of the stand-in's
// own that take no payment, MTN Cyprus header login and coupons (always refused), and the taste
// maker's genres and artists, whose picks are kept per user.
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class SignInHandler extends Handler {
    private static final String TASTE = "/services/mobile/tastemaker.svc/";
    private static final String MTN = "/services/mtn/mtnmobileservice.svc/";
    /** The web plans' ids, as the opt-in flow names them and the opt-in-url endpoints take them. */
    static final String FORTUMO_SERVICE = "fortumo-monthly", MOBILTEK_PRODUCT = "mobiltek-monthly";
    /** The MSISDN header an operator's network adds to plain-HTTP requests of its subscribers. */
    private static final String OPERATOR_HEADER = "X-MSISDN";

    SignInHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route("/services/fortumo/mobileservice.svc/opt-in-url", r -> {
            String cuid = optin("fortumo", r.q("serviceid"), FORTUMO_SERVICE);
            return ok(o("Url", d.base + "/optin/fortumo?cuid=" + cuid, "ServiceId", r.q("serviceid"), "Cuid", cuid));
        });
        s.route("/services/mobile/mobiltek/opt-in-url", r -> {
            String id = optin("mobiltek", r.q("productid"), MOBILTEK_PRODUCT);
            return ok(o("Url", d.base + "/optin/mobiltek?correlationId=" + id, "CorrelationId", id));
        });
        s.route("/optin/fortumo", r -> page("Pay with your phone (Fortumo)", r.q("cuid"), ""));
        s.route("/optin/mobiltek", r -> page("Pay with your phone (MobilTek)", r.q("correlationid"),
                "<p><a href=\"" + d.base + "/dialogs/mobiltek/flow/closeresult/failure\">Close</a></p>"));
        s.route("/services/mobile/mtn-cyprus/login.svc/login-headers", this::headerLogin);
        s.route(MTN + "add-coupon", r -> {
            d.events.add("mtn-coupon refused coupon=" + r.q("coupon") + " imsi=" + rc4(r.raw("eimsi")));
            return ok(false);
        });
        s.route(TASTE + "genres/all", r -> {
            Set<Integer> picked = d.tasteGenres.getOrDefault(me(r).id, Set.of());
            List<Map<String, Object>> list = new ArrayList<>();
            // A genre starts selected when the user picked it before.
            for (Data.Genre g : d.genres) {
                Map<String, Object> info = d.genreInfo(g, me(r));
                info.put("InUserCollection", picked.contains(g.id()));
                list.add(info);
            }
            return ok(list);
        });
        s.route(TASTE + "genres/artists", r -> {
            Set<Integer> ids = Data.ints(r.q("ids"));
            int perGenre = r.i("artistsPerGenre", 5);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int genre : ids)
                d.artists.values().stream().filter(a -> a.genre == genre).limit(perGenre).forEach(a -> list.add(d.artist(a, me(r))));
            return ok(list);
        });
        s.route(TASTE + "genres/command/save", r -> {
            Set<Integer> ids = Data.ints(r.q("ids"));
            if (ids.isEmpty() || !ids.stream().allMatch(id -> d.genreById(id) != null))
                throw new StubServer.Fail(1, "Unknown genre");
            d.tasteGenres.put(me(r).id, ids);
            return ok("ok");
        });
        s.route(TASTE + "artists/command/save", r -> {
            Set<Integer> ids = new LinkedHashSet<>();
            for (String module : r.q("ids").split(","))
                for (Data.Artist a : d.artists.values())
                    if (a.module.equals(parseUuid(module.trim())))
                        ids.add(a.id);
            if (ids.isEmpty())
                throw new StubServer.Fail(1, "Unknown artist");
            d.tasteArtists.put(me(r).id, ids);
            return ok("ok");
        });
    }

    /** The web plans offered beside the carrier one where the SIM's country is known. */
    static List<Object> webPlans() {
        Map<String, Object> noConfirmation = o("Required", false);
        return Data.list(o("__type", "ActivationPlan", "Id", 3, "InternalName", "monthly-fortumo", "Type", 2, "Flow", 0,
                        "Title", "Monthly by phone", "Description", "Pay on the operator's page", "Price", "3.99 EUR",
                        "Period", "a month", "PeriodWithoutArticle", "month", "Duration", "30", "IsRenewable", true,
                        "ButtonText", "Pay by phone", "ButtonSubText", "3.99 EUR / month",
                        "Colors", List.of(o("RGB", "#FB8C00"), o("RGB", "#E65100")), "Confirmation", noConfirmation,
                        "ServiceId", FORTUMO_SERVICE, "ProductName", "Monthly", "MsisdnBilling", true),
                o("__type", "ActivationPlan", "Id", 4, "InternalName", "monthly-mobiltek", "Type", 6, "Flow", 0,
                        "Title", "Monthly by MobilTek", "Description", "Pay on the MobilTek page", "Price", "3.99 EUR",
                        "Period", "a month", "PeriodWithoutArticle", "month", "Duration", "30", "IsRenewable", true,
                        "ButtonText", "Pay with MobilTek", "ButtonSubText", "3.99 EUR / month",
                        "Colors", List.of(o("RGB", "#8E24AA"), o("RGB", "#4A148C")), "Confirmation", noConfirmation,
                        "ProductId", MOBILTEK_PRODUCT, "ProductName", "Monthly", "MsisdnBilling", true));
    }

    /** Starts a web opt-in for a known plan id; the user stays unpaid whatever the page shows. */
    private String optin(String provider, String id, String known) {
        if (!known.equals(id))
            throw new StubServer.Fail(1, "Unknown plan");
        String ref = UUID.randomUUID().toString();
        d.events.add("optin " + provider + " plan=" + id + " ref=" + ref);
        return ref;
    }

    private Object page(String title, String ref, String extra) {
        String html = "<html><body><h1>" + title + "</h1><p>Reference " + ref + "</p>"
                + "<p>This payment page takes no payment: your account stays on the free plan.</p>" + extra + "</body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in the subscriber whose number the operator's header names; 9 without the header, 10 for a number with no account. */
    private Object headerLogin(StubServer.Req r) {
        String msisdn = r.headers.getFirst(OPERATOR_HEADER);
        d.events.add("mtn-login-headers msisdn=" + msisdn + " operator=" + r.q("mcc") + r.q("mnc") + " device=" + r.q("deviceid"));
        if (msisdn == null || msisdn.isEmpty())
            throw new StubServer.Fail(9, "Subscriber not identified");
        Data.User u = d.findUser(msisdn);
        if (u == null)
            throw new StubServer.Fail(10, "No account for this number");
        return ok(d.secureSession(d.newSession(u, r.q("deviceid"), "MtnHeaders")));
    }
}
