package com.garvevio.opensdk.util;

import org.json.JSONObject;

public class Checks {

    /** null, "" and an empty JSONObject are empty; a Boolean counts as its own value. */
    public static boolean isNotEmpty(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() > 0;
        }
        return value != null && value.toString().length() > 0;
    }

    public static boolean isEmpty(Object value) {
        return !isNotEmpty(value);
    }
}
