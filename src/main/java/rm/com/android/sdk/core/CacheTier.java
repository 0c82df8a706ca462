package rm.com.android.sdk.core;

/** Timing points of an ad: T0 cache asked, T1 request sent, T2 response, T3 cached, T4 get/show, T5 display, T6 rendered, T7 click. */
public enum CacheTier { T0, T1, T2, T3, T4, T5, T6, T7 }
