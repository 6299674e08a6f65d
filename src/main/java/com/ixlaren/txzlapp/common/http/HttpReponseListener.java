package com.ixlaren.txzlapp.common.http;

/**
 * Callback of a server call. Both methods run on the main thread.
 */
public interface HttpReponseListener {
    void onSuccess(ActionResponse returnObject);

    void onError(ActionResponse returnObject);
}
