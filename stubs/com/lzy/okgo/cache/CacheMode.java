/*
 * Stand-in for OkGo's CacheMode (com.lzy.net:okgo, not served). The stand-in keeps no cache: every
 * mode asks the server.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo's enum has further modes, such as DEFAULT and FIRST_CACHE_THEN_REQUEST; only NO_CACHE
     * is offered here.
     */
    NO_CACHE
}
