/*
 * Stand-in for OkGo's request entry (com.lzy.net:okgo, not served; OkGo.get), under the short name
 * app/weather calls.
 */
package x6;

public class a_2 {

    public static i7.a_2 a(String url) {
        return new i7.a_2(url);
    }
}
