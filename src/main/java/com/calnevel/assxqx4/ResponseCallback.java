package com.calnevel.assxqx4;

/** A request and the answer to it: an error text when isError, else the result. */
interface ResponseCallback<T> {
    void request();
    void onResponse(boolean isError, T result);
}
