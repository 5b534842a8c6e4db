/*
 * Stateless static helpers for the ad code: a string that comes back as passed, and a JSON string
 * read that can return null.
 */
package app.util;

import org.json.JSONObject;

/**
 * Helpers of the in-house ads.
 */
public class ActivityStateChecker {

    /**
     * The ads reach their hidden strings (server addresses) through here. Nothing is decoded: the
     * first argument comes back as given.
     */
    public static String resolveAdString(String value, String key) {
        return value;
    }

    /**
     * The string under key, or null when the key is missing or null.
     */
    public static String getOptionalString(String key, JSONObject json) {
        // isNull is true both for an absent key and for a JSON null; any other value goes through
        // optString and comes back as its text, so 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }
}
