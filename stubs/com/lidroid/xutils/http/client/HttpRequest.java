/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (no registry serves that
 * library). The app uses only its nested HttpMethod enum, to name each endpoint's method in ApiEnum.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only two here; xUtils 2's HttpMethod also has PUT, DELETE and others.
         */
        GET, POST
    }
}
