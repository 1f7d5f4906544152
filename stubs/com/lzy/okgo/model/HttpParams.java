/*
 * Stand-in for OkGo's HttpParams (com.lzy.net:okgo, not served): the query parameters of a request,
 * in the order they were put.
 */
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    /** The URL parameters: name to values. */
    public LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    /** Puts a parameter, replacing an earlier value of that name. */
    public void put(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        urlParamsMap.put(key, values);
    }
}
