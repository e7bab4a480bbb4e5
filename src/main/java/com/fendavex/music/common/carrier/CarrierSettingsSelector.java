/*
 * Records the signed-in user's carrier and user type in the user settings, then registers an
 * IPackageSettings singleton in the MentaContainer. The choice of settings depends on the
 * lowercased user type: an exact match on one literal, a prefix of that literal, or any other
 * value. resolveCarrierSettings maps a carrier string or a country code to a country-specific
 * settings object. It tests fixed substrings and prefixes in a fixed order and returns null when
 * nothing matches. The default branch replaces the registered package settings only when the user
 * type is a particular literal or no usable package is registered.
 */
package com.fendavex.music.common.carrier;

import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.ioc.mentacontainer.Container;
import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.PackageTypes;

public class CarrierSettingsSelector {

	public static void applyCarrierSettings() {

		IUserSettings settings = Factory.get(IUserSettings.class);

		// An empty user id means no signed-in user, so the method returns without touching the
		// settings or the container.
		if (settings.getUserId().equals(EmptyUUID.emptyUuid())) {
			return;
		}

		// Apply carrier to user settings
		if (settings.getSecureSession() != null && settings.getSecureSession().getUserType() != null) {

			SecureSession session = settings.getSecureSession();

			// The last known carrier is first set from the subscription's carrier, lowercased; it
			// assumes non-null subscription details. Both prefix branches below overwrite it with
			// the package name, and the default branch leaves it as set here.
			settings.setLastKnownCarrier(session.getSubscriptionDetails().getCarrier().toLowerCase());
			// The local called carrier is the lowercased user type, not the subscription carrier,
			// and every branch test below uses it.
			String carrier = session.getUserType().toLowerCase();

			settings.setUserType(carrier);

			// Apply carrier to package settings
			Container container = MentaContainer.getInstance();


			// Plain MTN carrier - set settings
			if (carrier.equalsIgnoreCase("mtn")) {
				// An exact match gets CyprusSettings; its package type and package name are copied
				// into the user settings so they agree with the registered singleton.
				IPackageSettings packageSettings = new CyprusSettings();
				container.register(IPackageSettings.class, new SingletonProvider(packageSettings));
				settings.setPackageType(packageSettings.getPackageType());
				settings.setLastKnownCarrier(packageSettings.getPackageName());

			// Other MTN carriers - resolve the country settings and save name
			} else if (carrier.startsWith("mtn")) {

				// No country code is passed, so only the substring tests apply. For example,
				// "mtngh" contains "gh" and yields GhanaSettings. The rest of the user type must
				// contain one of the substrings tested there.
				IPackageSettings packageSettings = resolveCarrierSettings(carrier, null);
				container.register(IPackageSettings.class, new SingletonProvider(packageSettings));
				settings.setPackageType(packageSettings.getPackageType());
				settings.setLastKnownCarrier(packageSettings.getPackageName());

			} else {
				// Reads whatever package settings are registered now, so an existing country
				// registration survives unless it is missing, nameless or named "other".
				IPackageSettings currentSettings = Factory.get(IPackageSettings.class);

				// No package, create default
				if (carrier.equalsIgnoreCase("fendavex")
					|| currentSettings == null
					|| currentSettings.getPackageName() == null
					|| currentSettings.getPackageName().equalsIgnoreCase("other")) {

					// The default settings get the subscription carrier in its original case,
					// which becomes their package name. The package type is forced to Regular;
					// when this block is skipped, the registration and the package type stay as
					// they were.
					DefaultPackageSettings packageSettings = new DefaultPackageSettings();
					packageSettings.setCarrier(session.getSubscriptionDetails().getCarrier());
					container.register(IPackageSettings.class, new SingletonProvider(packageSettings));
					settings.setPackageType(PackageTypes.Regular);
				}
			}
		}
	}

	/**
	 * Returns the settings for the first country, in this order, whose carrier substring or
	 * country-code prefix matches. Either argument may be null or blank. For example, carrier null
	 * with code "6241" gives CameroonSettings, and "mtnxx" with code "6551" gives
	 * SouthAfricaSettings. Because contains matches anywhere, a carrier holding both "gh" and "ng"
	 * gets Ghana, which is tested earlier.
	 */
	public static IPackageSettings resolveCarrierSettings(String carrier, String countryCode) {

		// Because of these flags, null or blank arguments skip their tests instead of
		// dereferencing.
		boolean carrierIsNotNull = !Utils.isNullOrBlank(carrier);
		boolean countryCodeIsNotNull = !Utils.isNullOrBlank(countryCode);

		if ((carrierIsNotNull && carrier.contains("gh")) || (countryCodeIsNotNull && countryCode.startsWith("620")))
			return new GhanaSettings();

		if ((carrierIsNotNull && carrier.contains("cm")) || (countryCodeIsNotNull && countryCode.startsWith("624")))
			return new CameroonSettings();

		if ((carrierIsNotNull && carrier.contains("bj")) || (countryCodeIsNotNull && countryCode.startsWith("616")))
			return new BeninSettings();

		if ((carrierIsNotNull && carrier.contains("bw")) || (countryCodeIsNotNull && countryCode.startsWith("652")))
			return new BotswanaSettings();

		if ((carrierIsNotNull && carrier.contains("gw")) || (countryCodeIsNotNull && countryCode.startsWith("632")))
			return new GuineaBissauSettings();

		if ((carrierIsNotNull && carrier.contains("cg")) || (countryCodeIsNotNull && countryCode.startsWith("629")))
			return new CongoSettings();

		if ((carrierIsNotNull && carrier.contains("ci")) || (countryCodeIsNotNull && countryCode.startsWith("612")))
			return new IvoryCoastSettings();

		if ((carrierIsNotNull && carrier.contains("gn")) || (countryCodeIsNotNull && countryCode.startsWith("611")))
			return new GuineaSettings();

		if ((carrierIsNotNull && carrier.contains("lr")) || (countryCodeIsNotNull && countryCode.startsWith("618")))
			return new LiberiaSettings();

		if ((carrierIsNotNull && carrier.contains("ng")) || (countryCodeIsNotNull && countryCode.startsWith("621")))
			return new NigeriaSettings();

		if ((carrierIsNotNull && carrier.contains("rw")) || (countryCodeIsNotNull && countryCode.startsWith("635")))
			return new RwandaSettings();

		if ((carrierIsNotNull && carrier.contains("sd")) || (countryCodeIsNotNull && countryCode.startsWith("634")))
			return new SudanSettings();

		if ((carrierIsNotNull && carrier.contains("ss")) || (countryCodeIsNotNull && countryCode.startsWith("659")))
			return new SouthSudanSettings();

		if ((carrierIsNotNull && carrier.contains("sz")) || (countryCodeIsNotNull && countryCode.startsWith("653")))
			return new SwazilandSettings();

		if ((carrierIsNotNull && carrier.contains("ug")) || (countryCodeIsNotNull && countryCode.startsWith("641")))
			return new UgandaSettings();

		if ((carrierIsNotNull && carrier.contains("ye")) || (countryCodeIsNotNull && countryCode.startsWith("421")))
			return new YemenSettings();

		if ((carrierIsNotNull && carrier.contains("za")) || (countryCodeIsNotNull && countryCode.startsWith("655")))
			return new SouthAfricaSettings();

		if ((carrierIsNotNull && carrier.contains("zm")) || (countryCodeIsNotNull && countryCode.startsWith("645")))
			return new ZambiaSettings();

		// Reached when neither the carrier nor the country code matches any listed country.
		return null;
	}



}
