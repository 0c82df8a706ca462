package com.calnevel.assxqx4;

/** The listener under this package's name: com.adsdk.core.AdListener. */
public interface AdListener extends com.adsdk.core.AdListener {
}
