/*
 * Keeps per-placement timestamps for each ad unit in five static maps, one per unit, keyed by
 * placement id. recordTiming writes one CacheTier slot into the placement's TimingRecord, creating
 * the record on first use, and getStoredAd reads it back. AdManager stamps T0 when caching starts
 * and T4 to T6 as an ad is fetched, shown or opened, so one record gathers tiers across several
 * calls.
 */
package rm.com.android.sdk.core;

import java.util.HashMap;

import rm.com.android.sdk.Rm;

public class TimingTracker {

    /**
     * The maps last for the life of the process, and nothing here removes an entry for good, so
     * one record per unit and placement persists across requests.
     */
    private static HashMap<String, TimingRecord> bannerTimings = new HashMap<>();
    private static HashMap<String, TimingRecord> nativeTimings= new HashMap<>();
    private static HashMap<String, TimingRecord> rewardedVideoTimings = new HashMap<>();
    private static HashMap<String, TimingRecord> interstitialTimings = new HashMap<>();
    private static HashMap<String, TimingRecord> linkTimings = new HashMap<>();


    /**
     * Returns null when the unit has no case or the placement has no record yet. A null adUnit
     * throws from the switch.
     */
    public static TimingRecord getStoredAd(Rm.AdUnit adUnit, String placementId) {

        HashMap<String, TimingRecord> mapToUse = null;

        switch (adUnit) {
            case BANNER:
                if (bannerTimings.containsKey(placementId)) {
                    mapToUse = bannerTimings;
                }
                break;
            case NATIVE:
                if (nativeTimings.containsKey(placementId)) {
                    mapToUse = nativeTimings;
                }
                break;
            case INTERSTITIAL:
                if (interstitialTimings.containsKey(placementId)) {
                    mapToUse = interstitialTimings;
                }
                break;
            case LINK:
                if (linkTimings.containsKey(placementId)) {
                    mapToUse = linkTimings;
                }
                break;
            case REWARDED_VIDEO:
                if (rewardedVideoTimings.containsKey(placementId)) {
                    mapToUse = rewardedVideoTimings;
                }
                break;
        }

        if (mapToUse != null) {
            return mapToUse.get(placementId);
        } else {
            return null;
        }
    }

    /**
     * Sets only the slot named by timing and returns the same record it was given, leaving the
     * other slots as they were.
     */
    private static TimingRecord applyTiming(CacheTier timing, TimingRecord record, double timeInMillis) {

        switch (timing) {

            case T0:
                record.setT0(timeInMillis);
                break;
            case T1:
                record.setT1(timeInMillis);
                break;
            case T2:
                record.setT2(timeInMillis);
                break;
            case T3:
                record.setT3(timeInMillis);
                break;
            case T4:
                record.setT4(timeInMillis);
                break;
            case T5:
                record.setT5(timeInMillis);
                break;
            case T6:
                record.setT6(timeInMillis);
                break;
            case T7:
                record.setT7(timeInMillis);
                break;
        }

        return record;
    }

    /**
     * Looks up the unit's map, updates the existing record in place or creates a new one, then
     * stores it back, so each placement keeps one record with every tier written so far. For
     * example, cacheAd at 1000 ms writes T0 = 1000, and a later getAd at 5000 ms writes T4 = 5000
     * into the same record. Writing a tier again overwrites its earlier time.
     */
    public static void recordTiming(Rm.AdUnit adUnit, String placementId, CacheTier timing, double timeInMillis) {

        TimingRecord record = null;

        switch (adUnit) {

            case BANNER:
                if (bannerTimings.containsKey(placementId)) {
                    record = bannerTimings.get(placementId);
                    record = TimingTracker.applyTiming(timing, record, timeInMillis);
                    // Removing and then re-putting the same key leaves the map with the same
                    // single entry; the put after the branch covers both the update and the
                    // first-use case.
                    bannerTimings.remove(placementId);

                } else {
                    record = TimingTracker.applyTiming(timing, new TimingRecord(), timeInMillis);
                }

                bannerTimings.put(placementId, record);
                break;

            case NATIVE:
                if (nativeTimings.containsKey(placementId)) {
                    record = nativeTimings.get(placementId);
                    record = TimingTracker.applyTiming(timing, record, timeInMillis);
                    nativeTimings.remove(placementId);

                } else {
                    record = TimingTracker.applyTiming(timing, new TimingRecord(), timeInMillis);
                }

                nativeTimings.put(placementId, record);
                break;

            case INTERSTITIAL:
                if (interstitialTimings.containsKey(placementId)) {
                    record = interstitialTimings.get(placementId);
                    record = TimingTracker.applyTiming(timing, record, timeInMillis);
                    interstitialTimings.remove(placementId);

                } else {
                    record = TimingTracker.applyTiming(timing, new TimingRecord(), timeInMillis);
                }

                interstitialTimings.put(placementId, record);
                break;

            case LINK:
                if (linkTimings.containsKey(placementId)) {
                    record = linkTimings.get(placementId);
                    record = TimingTracker.applyTiming(timing, record, timeInMillis);
                    linkTimings.remove(placementId);

                } else {
                    record = TimingTracker.applyTiming(timing, new TimingRecord(), timeInMillis);
                }

                linkTimings.put(placementId, record);
                break;

            case REWARDED_VIDEO:
                if (rewardedVideoTimings.containsKey(placementId)) {
                    record = rewardedVideoTimings.get(placementId);
                    record = TimingTracker.applyTiming(timing, record, timeInMillis);
                    rewardedVideoTimings.remove(placementId);

                } else {
                    record = TimingTracker.applyTiming(timing, new TimingRecord(), timeInMillis);
                }

                rewardedVideoTimings.put(placementId, record);
                break;
        }
    }

}
