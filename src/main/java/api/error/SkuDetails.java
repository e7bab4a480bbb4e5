/*
 * Wraps one product listing given as JSON text, keeping that raw text for toString and exposing
 * only its productId, which org.json's optString returns as an empty string when the key is
 * absent.
 */
package api.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing product's listing details.
 */
public class SkuDetails {

    String productId;
    String skuJson;

    public SkuDetails(String jsonSkuDetails, String skuJson) throws JSONException {
        this.skuJson = skuJson;
        // Throws JSONException when skuJson is not the text of a JSON object, so a malformed
        // listing fails at construction.
        JSONObject object = new JSONObject(this.skuJson);
        productId = object.optString("productId");
        object.optString("type");
        object.optString("price");
        object.optString("title");
        object.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + skuJson;
    }
}
