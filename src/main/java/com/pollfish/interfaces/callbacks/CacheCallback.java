/*
 * Asset cache contract: parseSurvey counts and queues downloads, SurveyDownloadTask stores or
 * drops files, and SurveyLayout reads the map.
 */
package com.pollfish.interfaces.callbacks;

import com.pollfish.classes.SurveyData;

import java.util.HashMap;

public interface CacheCallback {
    void putAsset(String key, String data);

    HashMap getAssets();

    void setReady();

    void decrementPending();

    void addPending(int count);

    void removeAsset(String asset);

    void downloadAsset(SurveyData surveyData);
}
