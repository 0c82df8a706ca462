/*
 * An immutable value with public final fields. The constructor checks nothing: widthPercentage,
 * heightPercentage and backgroundColor are kept exactly as passed, with no range or format
 * enforced here.
 */
package com.pollfish.classes;

/** A survey parsed from a register reply. */
public class SurveyModel {
    public final String content;
    public final int price;
    public final boolean playful;
    public final int widthPercentage;
    public final int heightPercentage;
    public final String backgroundColor;

    public SurveyModel(String content, int price, boolean playful, int widthPercentage,
                       int heightPercentage, String backgroundColor) {
        this.content = content;
        this.price = price;
        this.playful = playful;
        this.widthPercentage = widthPercentage;
        this.heightPercentage = heightPercentage;
        this.backgroundColor = backgroundColor;
    }
}
