package request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put; a null value is left out.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }
}
