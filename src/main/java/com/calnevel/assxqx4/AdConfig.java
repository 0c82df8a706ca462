package com.calnevel.assxqx4;

/** The SDK's settings under this package's name: com.adsdk.core.AdConfig. */
public class AdConfig extends com.adsdk.core.AdConfig {
}
