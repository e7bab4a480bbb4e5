/*
 * Maps numeric analytics event codes to the action names that EventTracker puts on each event it
 * builds. The table is filled once by a static initializer and then read by code lookup. Codes are
 * not contiguous, so looking up an unlisted code gives null.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state, so callers use the map directly and never create an instance.
 */
public class EventNames
{

    /**
     * Public, static and not final, so any code can add, replace or remove entries at run time.
     * EventTracker reads it with get(eventType), which returns null for an absent key; that null
     * is then passed to the event as its action.
     */
    public static Map<Integer, String> eventNames = new HashMap<Integer, String>();

    /**
     * Runs once, when the class is first initialized and before the first read. The order of put
     * calls has no effect on lookups, because a HashMap keeps no order. A repeated key would
     * replace the earlier name. The listed codes are 0–31, 40–48, 50–68, 70–74, 80–81, 100–103,
     * 110–111 and 120–132. Gaps such as 32–39, 49 or 104–109 have no name.
     */
    static
    {
        eventNames.put(0, "Installed");
        eventNames.put(1, "CampaignInstall");
        eventNames.put(2, "FirstLogin");
        eventNames.put(3, "LoginSuccess");
        eventNames.put(4, "LoginFailure");
        eventNames.put(5, "ForgotPasswordClicked");
        eventNames.put(6, "ForgotPasswordPageLoaded");
        eventNames.put(7, "ForgotPasswordRequest");
        eventNames.put(8, "ForgotPasswordSuccess");
        eventNames.put(9, "ForgotPasswordFailure");
        eventNames.put(10, "ToggledWiFiOn");
        eventNames.put(11, "ToggledWiFiOff");
        eventNames.put(12, "Toggled3GOn");
        eventNames.put(13, "Toggled3GOff");
        eventNames.put(14, "ConnectedToNetworkWifi");
        eventNames.put(15, "ConnectedToNetworkMobile");
        // Codes 16 and 17 are skipped here and added further down. Where an entry sits in this
        // block changes nothing.
        eventNames.put(18, "EnterButtonPressed");
        eventNames.put(19, "PromoOptInPageLoaded");
        eventNames.put(26, "PromoOptInPageExit");
        eventNames.put(56, "PromoSignInClicked");
        eventNames.put(57, "LoginPageExit");
        eventNames.put(20, "ActivationClicked");
        eventNames.put(21, "AccountActivationClicked");
        eventNames.put(62, "ConfirmActivationOK");
        eventNames.put(63, "ConfirmActivationCancel");
        eventNames.put(61, "ActivationSmsSent");
        eventNames.put(60, "OpenSmsComposer");
        eventNames.put(22, "PaymentsWebViewLoaded");
        eventNames.put(27, "PaymentsWebViewExit");
        eventNames.put(28, "PaymentsWebViewContinue");
        eventNames.put(29, "PaymentsWebViewCancel");
        eventNames.put(50, "PaymentsWebViewInsertPin");
        eventNames.put(51, "PaymentsWebViewInvalidInput");
        eventNames.put(52, "PaymentsWebViewPinContinue");
        eventNames.put(53, "PaymentsWebViewPinCancel");
        eventNames.put(54, "PaymentsWebViewInvalidPin");
        eventNames.put(55, "PaymentsWebViewPinExit");
        eventNames.put(23, "GooglePaymentStarted");
        eventNames.put(24, "OptInSuccess");
        eventNames.put(25, "OptInFailure");
        eventNames.put(30, "GetPayUrlSuccess");
        eventNames.put(31, "GetPayUrlFailure");
        eventNames.put(40, "CancellationRequest");
        eventNames.put(41, "SubscriptionRenewalSmsReceived");
        eventNames.put(42, "RenewalReminderClicked");
        eventNames.put(58, "PinSmsReceived");
        eventNames.put(59, "CredentialsSmsReceived");
        eventNames.put(64, "ActivationSmsCancelled");
        eventNames.put(65, "GooglePaySuccess");
        eventNames.put(66, "GooglePayCancelled");
        eventNames.put(67, "ActivationSmsFailed");
        eventNames.put(68, "PromoConfirmationLoaded");
        // Filling in 16 and 17 here completes the run 0–31 that the lines above leave open.
        eventNames.put(16, "SubscriptionFlowRequest");
        eventNames.put(17, "SubscriptionFlowResponse");
        // The 100-series purchase codes and the 110-series media codes are separate ranges.
        // EventTracker maps each of them to its own category.
        eventNames.put(100, "PackageSelected");
        eventNames.put(101, "PaybackOpened");
        eventNames.put(102, "PaybackValidationSuccess");
        eventNames.put(103, "PaybackValidationFailure");
        eventNames.put(43, "RegisterPageLoaded");
        eventNames.put(44, "RegistrationClicked");
        eventNames.put(45, "RegistrationRequest");
        eventNames.put(46, "RegistrationSuccess");
        eventNames.put(47, "RegistrationFailure");
        eventNames.put(48, "RegistrationFacebookClicked");
        eventNames.put(70, "DeepLinkActionPerformed");
        eventNames.put(71, "Subscribed");
        eventNames.put(72, "PreviewReminderOpened");
        eventNames.put(73, "PreviewReminderActionClicked");
        eventNames.put(74, "PreviewReminderSkipped");
        eventNames.put(80, "PushReceived");
        eventNames.put(81, "PushClicked");
        eventNames.put(110, "MediaStreamed");
        eventNames.put(111, "MediaAddedToPlaylist");
        eventNames.put(120, "NotSupportedCarrierPageLoaded");
        eventNames.put(121, "NoSimPromoPageLoaded");
        eventNames.put(122, "LoginPageLoaded");
        eventNames.put(123, "LoginPressed");
        eventNames.put(124, "PlansPageLoaded");
        eventNames.put(125, "PlanSelected");
        eventNames.put(126, "DoubleOptInPageLoaded");
        eventNames.put(127, "DoubleOptInConfirmed");
        eventNames.put(128, "DoubleActivationSmsSent");
        eventNames.put(129, "ActivationPageLoaded");
        eventNames.put(130, "DoubleOptinConfirmationSmsReceived");
        eventNames.put(131, "ForgotPasswordSmsReceived");
        eventNames.put(132, "AdIdChanged");
    }
}
