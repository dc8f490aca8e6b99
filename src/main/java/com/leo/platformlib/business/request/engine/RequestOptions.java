/*
 * Request settings; maxAttempts defaults to two.
 */
package com.leo.platformlib.business.request.engine;

public class RequestOptions {
    public int maxAttempts = 2;
}
