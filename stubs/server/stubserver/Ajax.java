// Stand-in for the app's backend (not the real service): the AjaxResult envelope
// {ErrorData, ErrorId, Result} that every JSON answer of the backend comes in.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Ajax {
    final String ErrorData;
    final int ErrorId;
    final Object Result;

    private Ajax(String errorData, int errorId, Object result) {
        ErrorData = errorData;
        ErrorId = errorId;
        Result = result;
    }

    public static Ajax ok(Object result) {
        return new Ajax("", 0, result);
    }

    public static Ajax error(int id, String data) {
        return new Ajax(data, id, null);
    }

    /** A JSON object from name/value pairs; null values are left out. */
    public static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null)
                m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The backend's date form, read by the app's DateTimeDeserializer. */
    public static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    /** One page of a list: items from start, at most count, as {Items, ServerTime, HasMore}. */
    public static Map<String, Object> page(List<?> all, int start, int count) {
        int from = Math.max(0, Math.min(start, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return o("Items", all.subList(from, to), "ServerTime", date(System.currentTimeMillis()), "HasMore", to < all.size());
    }
}
