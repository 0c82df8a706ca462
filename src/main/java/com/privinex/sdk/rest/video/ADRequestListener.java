package com.privinex.sdk.rest.video;

/** The answer to an offer server request, on the UI thread; resultCode is the HTTP status (0 without one). */
public interface ADRequestListener {
    void onSuccess(int resultCode, Object payload);

    void onFailure(int resultCode, Object payload);
}
