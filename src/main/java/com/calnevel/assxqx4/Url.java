package com.calnevel.assxqx4;

/** The endpoints under this package's name: com.adsdk.core.Url. */
class Url extends com.adsdk.core.Url {
}
