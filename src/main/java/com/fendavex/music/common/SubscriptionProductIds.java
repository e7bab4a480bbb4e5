/*
 * Picks the store subscription product id from the package name held in IPackageSettings. The
 * names "id", "my" and "it", in any case, map to their own products. Any other name, or any
 * failure, yields "fendavex_premium".
 */
package com.fendavex.music.common;

import com.music.shared.ioc.Factory;
import com.music.shared.settings.IPackageSettings;

public class SubscriptionProductIds {
    /**
     * Fetched at class load, and may be null if the container is not filled yet.
     * getPremiumProductId fetches it again in that case.
     */
    private static IPackageSettings packageSettings = Factory.get(IPackageSettings.class);

    public static String getPremiumProductId()
    {
        String premiumProduct = "fendavex_premium";
        try {
            if (packageSettings == null)
                packageSettings = Factory.get(IPackageSettings.class);
            if (packageSettings.getPackageName().equalsIgnoreCase("id"))
                premiumProduct = "fendavex_premium_sub_weekly";
            else if (packageSettings.getPackageName().equalsIgnoreCase("my"))
                premiumProduct = "fendavex_premium_malaysia_weekly";
            else if(packageSettings.getPackageName().equalsIgnoreCase("it")) {
                premiumProduct = "fendavex_sub_no_free";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "fendavex_premium";
        }
        return premiumProduct;
    }
}
