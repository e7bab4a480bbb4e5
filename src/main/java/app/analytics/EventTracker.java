/*
 * Builds analytics Event objects from a numeric event code plus an optional payload map, and posts
 * them to a tracking endpoint. When there is no network, or when a post fails, it stores them as
 * JSON in the music data layer instead. trackEvent starts a background thread for each call. That
 * thread fills in a lazily cached geo location, device details, a user id, a category picked by
 * code, and optional media, campaign, payment and subscription parts. It then either calls
 * sendEvent or queues the JSON. sendEvent and sendPendingEvents are synchronized on the class, so
 * posts and queue draining do not interleave. A successful post also drains earlier queued events.
 */
package app.analytics;

import android.util.Log;

import com.fendavex.music.AndroidServices.actors.ConnectivityActor;
import com.fendavex.music.common.MainApplication;
import com.facebook.internal.AttributionIdentifiers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.EventLogger.Advertising;
import com.music.shared.EventLogger.Api.EventApi;
import com.music.shared.EventLogger.Device;
import com.music.shared.EventLogger.Event;
import com.music.shared.EventLogger.Geo;
import com.music.shared.EventLogger.Media;
import com.music.shared.EventLogger.Payment;
import com.music.shared.EventLogger.Subscription;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.push.PushInfo;
import com.music.shared.model.service.authentication.LocationInfo;
import com.music.shared.model.service.authentication.PaymentProviderTypes;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.services.AuthenticationService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

public class EventTracker
{
    /**
     * Shared by every worker thread. Its base path is set again before each post in sendEvent and
     * sendPendingEvents.
     */
    private static EventApi eventApi = new EventApi();

    /**
     * The three settings and data services are resolved once, when the class is initialized. Every
     * call and thread then shares them.
     */
    private static IUserSettings userSettings = Factory.resolve(IUserSettings.class);
    private static IPhoneSettings phoneSettings = Factory.resolve(IPhoneSettings.class);
    private static IMusicDataDal musicDal = Factory.resolve(IMusicDataDal.class);


    /**
     * Guards only the creation and start of the worker thread in trackEvent. The event-building
     * work in that thread runs outside this lock.
     */
    private static final Object syncLock = new Object();

    /**
     * Volatile because worker threads write it and later threads read it. It stays null until a
     * location can be found, so each new event retries the lookup. Two threads racing here may
     * both build a Geo, and either write may be the one kept.
     */
    private static volatile Geo geo = null;
    /**
     * Overwritten by every event that is built, so it only ever holds the device of the most
     * recent one.
     */
    private static Device device = null;


     /**
      * Computed once at class initialization. It evaluates to the "backend.url" system property,
      * or the default gateway host when that property is unset, with "/events/tracking" appended.
      */
     private static String trackingUrl = Boolean.parseBoolean("false")
            ? "http://apis.internal.music.example/qa/events/core"
            : System.getProperty("backend.url", "https://api-gateway.music.example") + "/events/tracking";

    /**
     * Track an event with payment mean
     *
     * @param eventType is the event type to be tracked
     * @param dic optional dictionary with payload
     */
    public static void trackEvent(int eventType, HashMap<String, Object> dic, PaymentProviderTypes paymentProviderType)
    {
        // trackEvent returns as soon as the thread starts, before the event is built or sent. The
        // thread reads and removes entries from the caller's dic later. A caller that reuses or
        // changes that map after the call races with the thread.
        synchronized (syncLock)
        {
            try
            {
                // A new thread is created for every event, with no pooling. Events raised close
                // together may therefore be built and sent in any order.
                Thread thread = new Thread(() ->
                        {
                            try
                            {
                                // Location is resolved in two steps. First it comes from stored
                                // phone settings. If there is none, it comes from the
                                // authentication service's network lookup, which uses the device
                                // locale for the language. If both fail, geo stays null and this
                                // event is sent without it. Errors here are printed and do not
                                // stop the event.
                                if (geo == null) {
                                    if (phoneSettings.hasLocation()) {
                                        Geo newGeo = new Geo();
                                        newGeo.setCountry(phoneSettings.getCountry());
                                        newGeo.setCity(phoneSettings.getCity());
                                        newGeo.setLanguage(phoneSettings.getLanguage());
                                        geo = newGeo;
                                    } else {
                                        // This is a blocking network call, made on the worker
                                        // thread rather than the caller's.
                                        AjaxResult<LocationInfo> data = new AuthenticationService().getLocationInfo();
                                        if (data != null && data.getResult() != null) {
                                            Geo newGeo = new Geo();
                                            newGeo.setCountry(data.getResult().getIso2());
                                            newGeo.setCity(data.getResult().getCity());
                                            newGeo.setLanguage(Locale.getDefault().getLanguage());
                                            geo = newGeo;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try
                            {
                                // Recreates the shared client if it is null, before any field of
                                // the event is built.
                                if (eventApi == null) {
                                    eventApi = new EventApi();
                                }

                                String category, userId;
                                Subscription subscription = null;
                                Event event = new Event();

                                // Set the channel
                                event.setChannelName(getChannel());

                                // Set event's channel
                                event.setChannel(Event.ChannelEnum.Android);

                                // Set the UUID
                                event.setUuid(phoneSettings.getUuid());

                                // Create and set device object
                                device = createDevice();
                                // The device built for this event is also kept in the static
                                // field, replacing the previous one.
                                event.setDevice(device);

                                // Set event's user ID
                                userId = device.getUuid();
                                // userId defaults to the device UUID. It is replaced by the
                                // settings user id only when that id is non-null and its text
                                // differs from the constant compared here. The switch below may
                                // override it again for some codes.
                                if (userSettings.getUserId() != null && !userSettings.getUserId().toString().equals("00000000-0000-0000-0000-000000000000"))
                                    userId = userSettings.getUserId().toString();

                                // The timestamp is the string form of TimeUtils' current time,
                                // taken on the worker thread when the event is built.
                                event.setTimestamp((TimeUtils.getCurrentTime().toString()));

                                // Picks the category for each code. Some cases also override
                                // userId or attach extra parts. For example, code 40 gives
                                // "Subscriptions", the settings user id and a subscription plan
                                // id. An unknown code such as 999 falls to default: its category
                                // is null, and its action is also null because EventNames has no
                                // entry for it.
                                switch (eventType)
                                {
                                    // Codes 0, 1 and 132 are the only ones that attach advertising
                                    // identifiers.
                                    case 0: // Installed
                                        category = "Application";
                                        event.setAdvertising(createAdvertising());
                                        break;

                                    case 1: // CampaignInstall
                                        category = "Campaigns";
                                        event.setAdvertising(createAdvertising());
                                        break;

                                    case 110: // MediaStreamed
                                    case 111: // MediaAddedToPlaylist
                                        category = "Media";

                                        // Code 111 reads fixed keys from dic through
                                        // String.valueOf, so a missing key becomes the text
                                        // "null". Only "id" and "type" are removed afterwards. The
                                        // album, artist and title keys stay in dic and are sent
                                        // again as properties.
                                        if (eventType == 111)
                                        {
                                            Media dlMedia = new Media();
                                            dlMedia.setId(String.valueOf(dic.get("id")));
                                            dlMedia.setType(String.valueOf(dic.get("type")));
                                            dlMedia.setAlbum(String.valueOf(dic.get("album")));
                                            dlMedia.setAlbumId(String.valueOf(dic.get("albumid")));
                                            dlMedia.setArtist(String.valueOf(dic.get("artist")));
                                            dlMedia.setArtistId(String.valueOf(dic.get("artistid")));
                                            dlMedia.setTitle(String.valueOf(dic.get("title")));
                                            event.setMedia(dlMedia);
                                            dic.remove("id");
                                            dic.remove("type");
                                        }
                                        else
                                        {
                                            // For code 110, the media shape is chosen by the first
                                            // key found, in this order: "track", then
                                            // "metadataPlaylist", then "broadcastedRadio". If none
                                            // is present, no media is attached. Each consumed key
                                            // is removed so it does not also appear in properties.
                                            // A failed cast or lookup only drops the media part;
                                            // the event still goes out.
                                            try
                                            {
                                                if (dic != null && dic.containsKey("track"))
                                                {
                                                    TrackModel track = (TrackModel) dic.get("track");

                                                    Media media = new Media();
                                                    media.setType("track");

                                                    if (dic.containsKey("network"))
                                                    {
                                                        media.setNetwork((String) dic.get("network"));

                                                        dic.remove("network");
                                                    }

                                                    media.setId(String.valueOf(track.getTrackInfo().getTrackId()));
                                                    media.setTitle(track.getTrackInfo().getTrackName());
                                                    media.setAlbumId(String.valueOf(track.getTrackInfo().getAlbumId()));
                                                    media.setAlbum(track.getTrackInfo().getAlbumName());
                                                    media.setArtistId(String.valueOf(track.getTrackInfo().getArtistId()));
                                                    media.setArtist(track.getTrackInfo().getArtistName());

                                                    // The casts accept a missing key as null. A value of
                                                    // another type throws, which the catch below
                                                    // absorbs, leaving media unset while "track" remains
                                                    // in dic.
                                                    media.setDuration((Integer) dic.get("duration"));
                                                    media.setLength((Integer) dic.get("length"));

                                                    event.setMedia(media);
                                                    dic.remove("track");
                                                    dic.remove("duration");
                                                    dic.remove("length");
                                                }
                                                else if (dic != null && dic.containsKey("metadataPlaylist"))
                                                {
                                                    MobilePlaylist metaPlaylist = (MobilePlaylist) dic.get("metadataPlaylist");

                                                    Media media = new Media();
                                                    media.setType("playlist");

                                                    if (dic.containsKey("network"))
                                                    {
                                                        media.setNetwork((String) dic.get("network"));

                                                        dic.remove("network");
                                                    }

                                                    media.setId(metaPlaylist.getPlaylistId().toString());
                                                    media.setTitle(metaPlaylist.getName());
                                                    media.setAlbumId((String) null);
                                                    media.setAlbum((String) null);
                                                    media.setArtistId(null);
                                                    media.setArtist(null);

                                                    media.setDuration((Integer) dic.get("duration"));
                                                    // For playlists, length comes from the playlist's
                                                    // item count, not from a "length" entry in dic.
                                                    media.setLength(metaPlaylist.getItemCount());

                                                    event.setMedia(media);
                                                    dic.remove("metadataPlaylist");
                                                    dic.remove("duration");
                                                }
                                                else if (dic != null && dic.containsKey("broadcastedRadio"))
                                                {
                                                    TrackModel track = (TrackModel) dic.get("broadcastedRadio");

                                                    Media media = new Media();
                                                    media.setType("station");

                                                    if (dic.containsKey("network"))
                                                    {
                                                        media.setNetwork((String) dic.get("network"));

                                                        dic.remove("network");
                                                    }

                                                    // For stations, the station id from the track info
                                                    // becomes the media id, and the album and artist
                                                    // fields are cleared.
                                                    media.setId(track.getTrackInfo().getStationId());
                                                    media.setTitle(track.getTrackInfo().getTrackName());
                                                    media.setAlbumId((String) null);
                                                    media.setAlbum((String) null);
                                                    media.setArtistId(null);
                                                    media.setArtist(null);

                                                    media.setDuration((Integer) dic.get("duration"));
                                                    event.setMedia(media);
                                                    dic.remove("broadcastedRadio");
                                                    dic.remove("duration");
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case 2: // FirstLogin
                                    case 3: // LoginSuccess
                                        category = "Account";
                                        // Codes 2 and 3 take the settings user id directly,
                                        // without the constant check used above.
                                        userId = userSettings.getUserId().toString();
                                        break;
                                    case 7: // ForgotPasswordRequest
                                        category = "Account";
                                        // Code 7 uses the "username" entry as the user id. That
                                        // entry stays in dic, so it is also sent as a property.
                                        userId = (String) dic.get("username");
                                        break;
                                    case 30: // GetPayUrlSuccess
                                    case 31: // GetPayUrlFailure
                                        category = "Payments";
                                        break;
                                    case 16: // SubscriptionFlowRequest
                                    case 17: // SubscriptionFlowResponse
                                    case 18: // EnterButtonPressed
                                    case 19: // PromoOptInPageLoaded
                                    case 20: // ActivationClicked
                                    case 21: // AccountActivationClicked
                                    case 22: // PaymentsWebViewLoaded
                                    case 23: // GooglePaymentStarted
                                    case 24: // OptInSuccess
                                    case 25: // OptInFailure
                                    case 26: // PromoOptInPageExit
                                    case 27: // PaymentsWebViewExit
                                    case 28: // PaymentsWebViewContinue
                                    case 29: // PaymentsWebViewCancel
                                    case 50: // PaymentsWebViewInsertPin
                                    case 51: // PaymentsWebViewInvalidInput
                                    case 52: // PaymentsWebViewPinContinue
                                    case 53: // PaymentsWebViewPinCancel
                                    case 54: // PaymentsWebViewInvalidPin
                                    case 55: // PaymentsWebViewPinExit
                                    case 56: // PromoSignInClicked
                                    case 57: // LoginPageExit
                                    case 58: // PinSmsReceived
                                    case 59: // CredentialsSmsReceived
                                    case 60: // OpenSmsComposer
                                    case 61: // ActivationSmsSent
                                    case 62: // ConfirmActivationOK
                                    case 63: // ConfirmActivationCancel
                                    case 64: // ActivationSmsCancelled
                                    case 65: // GooglePaySuccess
                                    case 66: // GooglePayCancelled
                                    case 67: // ActivationSmsFailed
                                    case 68: // PromoConfirmationLoaded
                                    case 72: // PreviewReminderOpened
                                    case 73: // PreviewReminderActionClicked
                                    case 74: // PreviewReminderSkipped
                                    case 100: // PackageSelected
                                    case 101: // PaybackOpened
                                    case 102: // PaybackValidationSuccess
                                    case 103: // PaybackValidationFailure
                                    case 120: // NotSupportedCarrierPageLoaded
                                    case 121: // NoSimPromoPageLoaded
                                    case 124: // PlansPageLoaded
                                    case 125: // PlanSelected
                                    case 126: // DoubleOptInPageLoaded
                                    case 127: // DoubleOptInConfirmed
                                    case 128: // DoubleActivationSmsSent
                                    case 129: // ActivationPageLoaded
                                    case 130: // DoubleOptinConfirmationSmsReceived
                                    case 131: // ForgotPasswordSmsReceived
                                        // All of these purchase, opt-in and activation codes share
                                        // one category and carry no extra parts.
                                        category = "Optin";
                                        break;
                                    case 4: // LoginFailure
                                    case 5: // ForgotPasswordClicked
                                    case 6: // ForgotPasswordPageLoaded
                                    case 8: // ForgotPasswordSuccess
                                    case 9: // ForgotPasswordFailure
                                    case 122: // LoginPageLoaded
                                    case 123: // LoginPressed
                                        category = "Account";
                                        break;
                                    case 10: // ToggledWiFiOn
                                    case 11: // ToggledWiFiOff
                                    case 12: // Toggled3GOn
                                    case 13: // Toggled3GOff
                                    case 14: // ConnectedToNetworkWifi
                                    case 15: // ConnectedToNetworkMobile
                                        category = "Network";
                                        break;
                                    case 41: // SubscriptionRenewalSmsReceived
                                    case 42: // RenewalReminderClicked
                                        category = "Subscriptions";
                                        break;
                                    case 40: // CancellationRequest
                                        category = "Subscriptions";
                                        // Code 40 takes the settings user id and builds a
                                        // subscription from the stored secure session. That chain
                                        // of getters must be populated for the plan id to be set.
                                        userId = userSettings.getUserId().toString();

                                        subscription = new Subscription();
                                        // The plan ID is the role id of the stored streaming subscription of
                                        // the current user.
                                        subscription.setPlanId(userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getRoleId());
                                        break;
                                    case 43: // RegisterPageLoaded
                                    case 44: // RegistrationClicked
                                    case 46: // RegistrationSuccess
                                    case 48: // RegistrationFacebookClicked
                                    case 47: // RegistrationFailure
                                    case 45: // RegistrationRequest
                                        category = "Registration";
                                        break;
                                    case 70: // DeepLinkActionPerformed
                                        category = "Campaigns";
                                        // Code 70 uses the settings user id in place of the
                                        // default chosen above.
                                        userId = userSettings.getUserId().toString();
                                        break;
                                    case 71: // Subscribed
                                        category = "Campaigns";
                                        break;
                                    case 80: // PushReceived
                                    case 81: // PushClicked
                                        category = "Notifications";
                                        break;
                                    case 132: // AdIdChanged
                                        category = "Ads";
                                        event.setAdvertising(createAdvertising());
                                        break;
                                    default:
                                        category = null;
                                        break;
                                }

                                // The action is the name mapped to this code in EventNames, or
                                // null when the code has none.
                                event.setCategory(category);
                                event.setAction(EventNames.eventNames.get(eventType));

                                try
                                {
                                    // The "sid" string is parsed as UTM parameters into the
                                    // campaign map. "sid" is not removed from dic, so it is also
                                    // sent as a property.
                                    if (dic != null && dic.containsKey("sid"))
                                    {
                                        // Set event's UTM parameters
                                        event.setCampaign(parseUtmParams((String) dic.get("sid")));
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    // Runs after the "sid" step. When both keys are present, the
                                    // push campaign replaces the UTM one. Unlike "sid", "pushInfo"
                                    // is removed from dic.
                                    if (dic != null && dic.containsKey("pushInfo"))
                                    {
                                        event.setCampaign(((PushInfo) dic.get("pushInfo")).toAnalyticsMap());

                                        dic.remove("pushInfo");
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                // Set optional dictionary
                                if (dic != null && dic.size() > 0)
                                {
                                    event.setProperties(dic);
                                }

                                // An empty or null userId leaves the field unset, rather than
                                // sending an empty id.
                                if (!Utils.isNullOrEmpty(userId)) event.setUserId(userId);

                                if (geo != null) event.setGeo(geo);

                                // The provider is sent as the enum's toString text, and only when
                                // the caller passed one.
                                if (paymentProviderType != null)
                                {
                                    Payment payment = new Payment();
                                    payment.setProvider(paymentProviderType.toString());

                                    event.setPayment(payment);
                                }

                                // The subscription is non-null only for code 40. After this step
                                // the event is posted at once when ConnectivityActor reports an
                                // active network. Otherwise it is serialized to JSON and queued,
                                // to be sent by a later sendPendingEvents call.
                                if (subscription != null) event.setSubscription(subscription);

                                // Send that event or store it to be tracked later
                                if (ConnectivityActor.getActiveNetwork() != null)
                                    sendEvent(event);
                                else
                                    musicDal.addPendingEvent(new Gson().toJson(event, new TypeToken<Event>() {}.getType()));
                            }
                            catch (Exception e)
                            {
                                // An exception while building the event ends the thread without
                                // sending or queuing that event.
                                e.printStackTrace();
                            }
                        }
                );

                // Starts the worker. Its completion is not awaited or reported to the caller.
                thread.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a Device from phone and user settings. It returns null when any getter or setter
     * outside the MCC/MNC block throws.
     */
    private static Device createDevice()
    {
        try
        {
            Device dev = new Device();

            // Set device name
            dev.setName(phoneSettings.getDeviceName());

            // Set device OS version
            dev.setOsVersion(phoneSettings.getOsVersion());

            // Set device manufacturer
            dev.setManufacturer(phoneSettings.getManufacturer());

            // Set device model
            dev.setModel(phoneSettings.getModel());

            // Set device OS
            dev.setOs(Device.OsEnum.android);

            // Set device UUID
            dev.setUuid(phoneSettings.getDeviceUuid());

            // Set device network
            Device.NetworkEnum networkType = null;
            // Wi-Fi wins when both flags are set. If neither is set, the network is left null.
            if (userSettings.isWifiConnected())
                networkType = Device.NetworkEnum.wifi;
            else if (userSettings.isMobileConnected())
                networkType = Device.NetworkEnum.mobile;

            dev.setNetwork(networkType);

            // The network name is "wifi" for Wi-Fi, and otherwise the last known carrier. The
            // carrier is used even when no network type was found.
            dev.setNetworkName((networkType == Device.NetworkEnum.wifi) ? "wifi" : userSettings.getLastKnownCarrier());

            try
            {
                // MCC and MNC are parsed as integers inside one try block. For example, if the MCC
                // is "abc", the parse throws before the MNC line runs, so both stay unset.
                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(phoneSettings.getMcc()))
                    dev.setMcc(Integer.parseInt(phoneSettings.getMcc()));

                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(phoneSettings.getMnc()))
                    dev.setMnc(Integer.parseInt(phoneSettings.getMnc()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return dev;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replays queued JSON events one by one. Each stored string is removed only after its post
     * succeeds, so failed ones stay queued for the next call. It uses the same class monitor as
     * sendEvent, which calls it while already holding that lock.
     */
    public static synchronized void sendPendingEvents()
    {
        Event event = null;

        for (String json : musicDal.getPendingEvents())
        {
            try
            {
                eventApi.setBasePath(trackingUrl);
                // The JSON is rebuilt as an Event with the same Gson type token used when queuing,
                // so the fields round-trip through one format.
                event = new Gson().fromJson(json, new TypeToken<Event>() {}.getType());
                eventApi.postEvent(event);

                // Removal is keyed by the exact JSON string that was read.
                musicDal.removePendingEvent(json);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "musicplus" when the last known carrier contains "mtn" (case-sensitive), and
     * "example.music" otherwise. A null carrier throws inside contains, and the catch then makes
     * the channel null.
     */
    private static String getChannel()
    {
        try
        {
            return (userSettings.getLastKnownCarrier().contains("mtn")) ? "musicplus" : "example.music";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts one event while holding the class lock, so the shared eventApi's base path and post
     * are not mixed with another thread's.
     */
    private static synchronized void sendEvent(Event event)
    {
        // Send event
        try
        {
            eventApi.setBasePath(trackingUrl);
            eventApi.postEvent(event);

            Log.d("Music Event Tracker", "Event " + event.getAction() + " sent!");

            // A successful post is taken as a sign that the endpoint is reachable, so the queue is
            // drained right away on this thread.
            sendPendingEvents();
        }
        catch (Exception e)
        {
            // Store as an unsynced event otherwise.
            musicDal.addPendingEvent(new Gson().toJson(event, new TypeToken<Event>() {}.getType()));
            e.printStackTrace();
        }
    }

    /**
     * Turns an "&"-separated query string into a campaign map. For example,
     * "utm_source=abc&utm_campaign=x%20y&foo=bar" gives name "abc", campaign "x y" and foo "bar".
     * Only the two UTM values are URL-decoded.
     */
    private static HashMap<String, Object> parseUtmParams(String utmParams)
    {
        try
        {
            if (com.music.shared.auxilliary.Utils.isNullOrEmpty(utmParams)) return null;

            HashMap<String, Object> data = new HashMap<>();

            // The ampersand is escaped because split takes a regular expression.
            String[] splittedParams = utmParams.split("\\&");
            if (splittedParams.length > 0)
            {
                for (String param : splittedParams)
                {
                    try
                    {
                        // A parameter without "=" has no keyVal[1]. The index error is caught and
                        // only that entry is skipped. For "a=b=c", the key is "a" and the value
                        // kept is "b".
                        String[] keyVal = param.split("=");

                        if (keyVal[0].equalsIgnoreCase("utm_source"))
                        {
                            data.put("name", URLDecoder.decode(keyVal[1], "UTF-8"));
                        }
                        else if (keyVal[0].equalsIgnoreCase("utm_campaign"))
                        {
                            data.put("campaign", URLDecoder.decode(keyVal[1], "UTF-8"));
                        }
                        else
                        {
                            // Any other key is stored raw, without URL decoding. A repeated key
                            // keeps the last value.
                            data.put(keyVal[0], keyVal[1]);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                return data;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached for null or empty input, or when parsing throws outside the per-entry catch.
        return null;
    }

    /**
     * Reads the advertising id and the limit-ad-tracking flag from the application, and the
     * attribution id from the Facebook SDK. It also saves that attribution id into user settings.
     * It runs on the worker thread, because only trackEvent calls it.
     */
    private static Advertising createAdvertising()
    {
        Advertising advertising = new Advertising();
        advertising.setAdvertisingId(MainApplication.getAdvertisingId());
        advertising.setLimitAdTracking(MainApplication.isLimitAdTrackingEnabled());
        advertising.setAttributionId(AttributionIdentifiers.getAttributionIdentifiers(MainApplication.getAppContext()).getAttributionId());

        // The attribution identifiers are fetched a second time here, rather than reusing the
        // value set on the advertising object above.
        userSettings.setAttributionId(AttributionIdentifiers.getAttributionIdentifiers(MainApplication.getAppContext()).getAttributionId());

        return advertising;
    }
}
