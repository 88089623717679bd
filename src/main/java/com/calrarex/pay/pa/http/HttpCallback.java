/*
 * Callback pair through which RPCClient reports each request's outcome.
 */
package com.calrarex.pay.pa.http;

/** Result of an RPCClient call, delivered on the main thread. */
public interface HttpCallback {
    /** response is the parsed AccountCommonResponse of the call. */
    void onSuccess(Object response);

    void onFailed(Exception e);
}
