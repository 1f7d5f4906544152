/*
 * Stand-in for OkGo's CacheMode (com.lzy.net:okgo, not served), under the short name app/weather
 * calls. The stand-in keeps no cache: every mode asks the server.
 */
package z6;

public enum b_2 {
    NO_CACHE
}
