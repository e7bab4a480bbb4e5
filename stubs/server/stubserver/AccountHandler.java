// Stand-in for the app's backend (not the real service): start and sign-in endpoints —
// location, application config, opt-in parameters, logins (password, token, Facebook),
// registration, passwords, legal documents, launch/push/notification reports and the
// subscription status, computed per user (unpaid: in the free preview or past it).
package stubserver;

import static stubserver.Ajax.o;
import static stubserver.Ajax.ok;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class AccountHandler extends Handler {
    private static final String AUTH = "/services/mobile/authenticationservice.svc/";
    private static final String REG = "/services/mobile/registrationservice.svc/";
    private static final String SUB = "/services/mobile/subscriptionservice.svc/";
    private static final int MAX_PASSWORD_REQUESTS = 3;

    AccountHandler(Data d) {
        super(d);
    }

    @Override
    void register(StubServer s) {
        s.route(AUTH + "user/location", r -> {
            Data.Country c = d.country("");
            return ok(o("ISO2", c.iso2(), "ISO3", c.iso3(), "Tld", c.iso2().toLowerCase(Locale.ROOT)));
        });
        s.route(AUTH + "version/get", this::config);
        s.route(AUTH + "auth/securelogin", this::login);
        s.route(AUTH + "auth/securetokenlogin", this::tokenLogin);
        s.route(AUTH + "auth/securefblogin", this::facebookLogin);
        s.route(AUTH + "forgotpassword", this::forgotPassword);
        s.route(AUTH + "remindpassword", this::remindPassword);
        s.route(AUTH + "setpassword", this::setPassword);
        s.route(AUTH + "contentcheck", r -> ok(d.country(me(r).country).radio()));
        s.route(AUTH + "events/launch", r -> report("launch", r, "deviceid", "launchcount", "adid"));
        s.route(AUTH + "events/log", r -> report("log", r, "topic", "subtopic", "data"));
        s.route(AUTH + "android-gcm", this::registerPush);
        s.route(AUTH + "notification-clicked", r -> notification("clicked", r));
        s.route(AUTH + "notification-received", r -> notification("received", r));
        s.route(REG + "email/register", r -> registerUser(r, r.q("email").toLowerCase(Locale.ROOT), null));
        s.route(REG + "mobile/register", r -> registerUser(r, null, r.q("msisdn").replaceAll("[^0-9]", "").replaceFirst("^0+", "")));
        s.route(REG + "fb/correlate", this::connectFacebook);
        s.route(REG + "fb/delete", r -> {
            me(r).fbToken = null;
            return ok("ok");
        });
        s.route("/services/mobile/legal/document", this::legalDocument);
        s.route(SUB + "optin-parameters-v2", this::optinFlow);
        s.route(SUB + "current/v2", this::subscriptionStatus);
        // In this stub every cancel and every Google Play purchase fails with error 1, so paid is
        // never set through these endpoints, unlike the live service, which can take a purchase.
        s.route(SUB + "subscription/cancel", r -> {
            me(r);
            throw new StubServer.Fail(1, "No active subscription to cancel");
        });
        s.route(SUB + "googlepayments/subscription", r -> {
            me(r);
            throw new StubServer.Fail(1, "The purchase could not be verified");
        });
    }

    /** The config of the app's version: a newer version is announced when the server knows one. */
    private Object config(StubServer.Req r) {
        String asked = r.q("appversion");
        boolean newer = d.latestVersion != null && d.latestVersion.compareTo(asked) > 0;
        List<Object> values = Data.list(o("Name", "MtnPrice", "Value", "2.99", "Language", r.q("locale"), "Context", "app"));
        return ok(o("AppName", r.q("appname"), "Os", r.q("os"), "ReleaseType", newer ? d.latestReleaseType : 0,
                "AppVersion", newer ? d.latestVersion : asked, "Values", values));
    }

    /** Error ids as the login screens handle them: 9 unknown user, 10 wrong password, 8 no subscription. */
    private Object login(StubServer.Req r) {
        Data.User u = d.findUser(r.q("u"));
        if (u == null)
            throw new StubServer.Fail(9, "Unknown user");
        if (u.password == null || !u.password.equals(r.q("p")))
            throw new StubServer.Fail(10, "Wrong password");
        if (u.noSubscription)
            throw new StubServer.Fail(8, "The account has no subscription");
        return ok(d.secureSession(d.newSession(u, r.q("deviceid"), "Credentials")));
    }

    private Object tokenLogin(StubServer.Req r) {
        Data.User u = d.userByToken(r.q("token"));
        if (u == null)
            throw new StubServer.Fail(INVALID_SESSION, "Invalid security token");
        return ok(d.secureSession(d.newSession(u, r.q("deviceid"), "Token")));
    }

    /** A Facebook token of a linked account signs in; an unknown one makes an account unless onlylogin (error 15). */
    private Object facebookLogin(StubServer.Req r) {
        String token = r.q("accesstoken");
        if (token.isEmpty())
            throw new StubServer.Fail(1, "No access token");
        Data.User u = null;
        for (Data.User x : d.users.values())
            if (token.equals(x.fbToken))
                u = x;
        if (u == null) {
            if (Boolean.parseBoolean(r.q("onlylogin")))
                throw new StubServer.Fail(15, "No account for this Facebook user");
            u = d.user(null, null, null, "Facebook", "User", "fb" + d.users.size());
            u.fbToken = token;
            u.country = d.country(r.q("mcc")).iso2();
        }
        return ok(d.secureSession(d.newSession(u, r.q("deviceid"), "Facebook")));
    }

    /** Makes a new password and sends it; 15 unknown user, 16 too many requests. */
    private Object forgotPassword(StubServer.Req r) {
        Data.User u = d.findUser(r.q("user"));
        if (u == null || u.password == null)
            throw new StubServer.Fail(15, "Unknown user");
        countRequest(u);
        u.password = d.newPassword();
        return ok(sendPassword(u, "Your new password is " + u.password));
    }

    /** Sends the password to the user named by the identifier (a user id, user name or session id); 21 no address. */
    private Object remindPassword(StubServer.Req r) {
        Data.User u = d.userById(r.q("sessionid"));
        if (u == null)
            u = d.findUser(r.q("sessionid"));
        if (u == null)
            u = me(r);
        if (u.email == null && u.msisdn == null)
            throw new StubServer.Fail(21, "No e-mail or mobile number");
        countRequest(u);
        return ok(sendPassword(u, "Your password is " + u.password));
    }

    private void countRequest(Data.User u) {
        if (++u.passwordRequests > MAX_PASSWORD_REQUESTS)
            throw new StubServer.Fail(16, "Too many password requests");
    }

    private String sendPassword(Data.User u, String text) {
        if (u.email != null) {
            d.send(u.email, text);
            return "email";
        }
        d.send(u.msisdn, text);
        return "sms";
    }

    private Object setPassword(StubServer.Req r) {
        Data.User u = d.userByToken(r.q("token"));
        if (u == null)
            throw new StubServer.Fail(INVALID_SESSION, "Invalid security token");
        if (r.q("newpassword").isEmpty())
            throw new StubServer.Fail(1, "Empty password");
        u.password = r.q("newpassword");
        return ok("ok");
    }

    /** Creates the account and sends its password by e-mail or SMS; -13 when it exists. */
    private Object registerUser(StubServer.Req r, String email, String msisdn) {
        if (email != null ? !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : msisdn.length() < 8)
            throw new StubServer.Fail(1, "Invalid user name");
        if (d.findUser(email != null ? email : msisdn) != null)
            throw new StubServer.Fail(-13, "The user exists");
        String first = r.q("firstname"), last = r.q("lastname");
        Data.User u = d.user(email, msisdn, d.newPassword(), first, last, first.isEmpty() ? "user" + d.users.size() : first);
        u.dob = r.q("dob");
        String gender = r.q("gender").toLowerCase(Locale.ROOT);
        u.gender = gender.equals("female") ? 1 : gender.equals("male") ? 0 : -1;
        d.send(email != null ? email : msisdn, "Welcome! Your password is " + u.password);
        return ok("ok");
    }

    private Object connectFacebook(StubServer.Req r) {
        Data.User me = me(r);
        String token = r.q("accesstoken");
        for (Data.User x : d.users.values())
            if (token.equals(x.fbToken) && x != me)
                throw new StubServer.Fail(10, "The Facebook account belongs to another user");
        me.fbToken = token;
        return ok("ok");
    }

    private Object legalDocument(StubServer.Req r) {
        String type = r.q("documenttype");
        if (!type.equals("TermsOfUse") && !type.equals("PrivacyPolicy"))
            throw new StubServer.Fail(1, "Unknown document");
        return ok(d.base + "/legal/" + type + ".html");
    }

    private Object report(String kind, StubServer.Req r, String... names) {
        StringBuilder sb = new StringBuilder(kind);
        for (String n : names)
            sb.append(' ').append(n).append('=').append(r.q(n));
        d.events.add(sb.toString());
        return ok("ok");
    }

    /** Stores the push token (sent RC4-encrypted) for the session's user, or for the device alone. */
    private Object registerPush(StubServer.Req r) {
        String token = rc4(r.raw("encryptedregistrationid"));
        if (!r.q("sessionid").isEmpty())
            me(r).pushToken = token;
        d.events.add("push-token device=" + r.q("deviceid") + " token=" + token);
        return ok("ok");
    }

    private Object notification(String what, StubServer.Req r) {
        d.events.add("notification-" + what + " id=" + rc4(r.raw("enid")) + " device=" + r.q("deviceid"));
        return ok("ok");
    }

    /** The opt-in offer for the SIM's country: a Google Play plan, led by a carrier SMS plan and the web plans where the SIM is known. */
    private Object optinFlow(StubServer.Req r) {
        String mcc = r.q("mcc");
        Data.Country country = d.country(mcc);
        Map<String, Object> confirmation = o("ButtonCancelText", "Cancel", "ButtonOkText", "Activate",
                "CancellationText", "You can cancel at any time.", "ConfirmatioText", "Activate Premium?",
                "Instructions", "", "Required", true);
        List<Object> plans = Data.list(o("__type", "ActivationPlan", "Id", 1, "InternalName", "premium-monthly",
                "Type", 1, "Flow", 0, "Title", "Premium", "Description", "Unlimited music and offline listening",
                "Price", "4.99 EUR", "Period", "a month", "PeriodWithoutArticle", "month", "Duration", "30",
                "IsRenewable", true, "ButtonText", "Subscribe", "ButtonSubText", "4.99 EUR / month",
                "Colors", List.of(o("RGB", "#1E88E5"), o("RGB", "#0D47A1")), "Confirmation", confirmation,
                "GoogleProductName", "premium_monthly", "ProductId", "premium_monthly", "ProductName", "Premium",
                "MsisdnBilling", false));
        if (country.mcc().equals(mcc)) {
            plans.addAll(0, SignInHandler.webPlans());
            plans.add(0, o("__type", "ActivationPlan", "Id", 2, "InternalName", "weekly-sms", "Type", 0, "Flow", 0,
                    "Title", "Weekly", "Description", "Billed to your mobile bill", "Price", "0.99 EUR",
                    "Period", "a week", "PeriodWithoutArticle", "week", "Duration", "7", "IsRenewable", true,
                    "ButtonText", "Activate by SMS", "ButtonSubText", "0.99 EUR / week",
                    "Colors", List.of(o("RGB", "#43A047"), o("RGB", "#1B5E20")), "Confirmation", confirmation,
                    "SmsList", List.of(o("ServiceNumber", "5050", "IsSilent", false, "Keyword", "MUSIC ON")),
                    "CancellationSms", o("IsSilent", false, "Keyword", "MUSIC OFF", "ServiceNumber", "5050"),
                    "ProductName", "Weekly", "MsisdnBilling", true));
        }
        return ok(o("CountryIso2", country.iso2(), "CountryPrefix", country.prefix(),
                "StartPageOptions", o("Title", "Music for every moment", "Subtitle", "Sign up and start listening"),
                "PlansPageOptions", o("Title", "Choose your plan", "Subtitle", "Cancel at any time", "Footer", "Prices include VAT."),
                "PlansV2", plans, "ShowLogin", true, "GDPR", !country.iso2().equals("US"), "SimOperator", mcc + r.q("mnc")));
    }

    /** The user's subscription state from the data set: unpaid, in the free preview or past its end (paid only when a test made it so). */
    private Object subscriptionStatus(StubServer.Req r) {
        Data.User u = me(r);
        boolean preview = d.inPreview(u);
        long end = d.whenExpires(u);
        String endText = new java.text.SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new java.util.Date(end));
        String iso = java.time.Instant.ofEpochMilli(end).toString(), startIso = java.time.Instant.ofEpochMilli(u.joined).toString();
        String status = u.paid ? "Premium until " + endText : preview ? "Free preview until " + endText : "Free preview ended on " + endText;
        String message = u.paid ? "Your plan renews on " + endText + "." : preview ? "Your free preview ends on " + endText
                + ". Subscribe to keep listening without limits." : "Your free preview has ended. Subscribe to listen without limits.";
        Map<String, Object> role = d.role(u);
        return ok(o("IsActive", u.paid, "IsPaid", String.valueOf(u.paid), "IsFree", !u.paid, "IsRecurring", u.paid,
                "HasRecurringSubscription", u.paid, "MsisdnBilling", false, "IsInFreePeriod", String.valueOf(preview),
                "State", role.get("State"), "StatusLabel", role.get("Role"), "StatusText", status, "StatusMessage", message,
                "Role", role.get("Role"), "RoleId", String.valueOf(role.get("RoleId")), "RoleName", role.get("Role"),
                "RoleDescription", u.paid ? "Unlimited music and offline listening" : "Free preview",
                "PlanName", u.paid ? "Premium" : "Free preview", "BundleName", "", "CountryIso2", u.country, "Currency", "EUR",
                "ReccuringPrice", u.paid ? 4.99f : 0f, "ReccuringDurationText", u.paid ? "1 month" : "",
                "PaymentVia", u.paid ? "Google Play" : "", "PaymentProviderTypeId", String.valueOf(role.get("PaymentProviderTypeId")),
                "OptOutFlow", u.paid ? "GooglePlay" : "", "CancelType", "NotCancelled", "SubscriptionId", role.get("SubscriptionId"),
                "Msisdn", u.msisdn == null ? "" : u.msisdn, "StartDate", Ajax.date(u.joined), "StartDateUtc", Ajax.date(u.joined),
                "StartDateUtcIso", startIso, "StartDateIso", startIso, "WhenExpires", Ajax.date(end), "WhenExpiresIso", iso,
                "EndDateUtc", Ajax.date(end), "EndDateUtcIso", iso, "FreeUntilUtc", u.paid ? null : Ajax.date(end),
                "FreeUntilUtcIso", u.paid ? null : iso, "AccessUntilCaption", (u.paid ? "Renews on " : "Access until ") + endText));
    }
}
