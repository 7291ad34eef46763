/*
 * Carries survey fields as public mutable values and flattens them into a string map. sourceId is
 * fixed at construction but is never put into that map.
 */
package com.talrora;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SurveyData implements Serializable {

    public String brand;
    public String explainer;
    public String contentName;
    public String preview;
    public String mobileAdId;
    public boolean testMode;
    public final String sourceId;

    public SurveyData(String sourceId) {

        this.sourceId = sourceId;
    }

    public Map<String, String> toMap() {

        // Fields that were never set are still added with null values, which HashMap accepts, so
        // every key except testing is always present.
        Map<String, String> map = new HashMap<>();
        map.put("brand", brand);
        map.put("explainer", explainer);
        map.put("contentName", contentName);
        map.put("preview", preview);
        map.put("mobileAdId", mobileAdId);

        // "testing" is only sent when test mode is on
        if (testMode) {
            map.put("testing", Boolean.toString(testMode));
        }

        return map;
    }
}
