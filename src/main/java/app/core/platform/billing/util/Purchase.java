/*
 * Parses one store purchase record from its JSON text in the constructor into fixed fields, and
 * the getters only return them.
 */
package app.core.platform.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: item type ("inapp" or "subs") and the purchase JSON.
 */
public class Purchase {
    private String itemType;
    private String orderId;
    private String sku;
    private String developerPayload;
    private String token;

    /**
     * Malformed JSON makes the JSONObject constructor throw JSONException, so no Purchase is
     * built; a field missing from valid JSON becomes the empty string through optString.
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // Reads "token" and falls back to "purchaseToken" when that key is absent; with neither
        // key the token is the empty string.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
