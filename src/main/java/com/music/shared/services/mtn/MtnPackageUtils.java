/*
 * Builds API base URLs from a scheme flag, an environment flag and an optional region, and holds
 * the login-type names as string constants.
 */
package com.music.shared.services.mtn;

import com.music.shared.auxilliary.Utils;

public class MtnPackageUtils {
    public static String buildBaseUrl(boolean secure, boolean development) {
        return String.format(
            "%s://api-%s.example",
            secure ? "https" : "http",
            development ? "d" : "p");
    }

    public static String buildRegionUrl(String region, boolean secure, boolean development) {
        if (Utils.isNullOrEmpty(region) == false) {
            return String.format(
                    "%s://api-%s-%s.example",
                    secure ? "https" : "http",
                    region,
                    development ? "d" : "p");
        } else {
            return buildBaseUrl(secure, development);
        }
    }

    /**
     * Its constants are compile-time static fields, so they are read through the class name
     * without needing an MtnPackageUtils instance.
     */
    public class LoginType {
		public static final String AUTO_CREDENTIALS = "auto-login-credentials";
		public static final String AUTO_HEADERS = "auto-login-headers";
		public static final String AUTO_FORGOT = "auto-login-forgot-password";
		public static final String AUTO_TRACKING = "auto-login-tracking";
		public static final String MANUAL = "manual-login";
	}

}
