package com.garvevio.opensdk.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error with its code. toString() is the JSON string handed to onError; the (String) constructor
 * reads such a string back.
 */
public class ResponseThrowable extends Exception {
    public int code;
    public String message;

    public ResponseThrowable(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public ResponseThrowable(String error) {
        this(-1, error);
        try {
            JSONObject json = new JSONObject(error);
            code = json.optInt("code", -1);
            message = json.optString("message", error);
        } catch (JSONException | NullPointerException e) {
            // not JSON: the whole text is the message
        }
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
