package com.pollfish.classes;

/** One asset of a survey: its name, and its data (the URL it is fetched from until it is downloaded). */
public class SurveyData {
    private final String assetName;
    private final String assetData;

    public SurveyData(String assetName, String assetData) {
        this.assetName = assetName;
        this.assetData = assetData;
    }

    public String getAssetName() { return assetName; }

    public String getAssetData() { return assetData; }
}
