/*
 * Stand-in for OkGo's HttpParams (com.lzy.net:okgo, not served), under the short name app/weather
 * calls: the query parameters of a request, in the order they were put.
 */
package h7;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class b_2 {
    /** The URL parameters: name to values. */
    public LinkedHashMap<String, List<String>> c = new LinkedHashMap<>();

    /** Puts a parameter, replacing an earlier value of that name. */
    public void d(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        c.put(key, values);
    }
}
