/*
 * Callbacks of one image load: a start hook, then the result.
 */
package com.adsdk.vpaid;

public interface ImageLoadListener {
    void onLoadStart();
    void onImageLoaded(boolean loaded, Object image);
}
