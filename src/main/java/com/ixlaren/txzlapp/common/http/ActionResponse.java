package com.ixlaren.txzlapp.common.http;

/**
 * Result of a server call. For actions, data is what the reply's "data" held: a String for a JSON
 * string, an org.json.JSONObject for an object, an org.json.JSONArray for an array, null for
 * null or absent. For downloads, data is the saved java.io.File.
 */
public class ActionResponse {
    private int code;
    private String message;
    private Object data;

    public ActionResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ActionResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
