/*
 * Holds the outcome of one API call: the request that produced it, the raw response body as a
 * string and the integer status code, all set in the constructor.
 */
package de.jalviria.android.models;

import android.graphics.drawable.Drawable;

public class ApiResponse {
    private ApiRequest request;
    private String response;
    private Drawable logo;
    private String app;
    private int statuscode;
    private int format = 0;

    public ApiResponse(ApiRequest req, String res, int code) {
        this.request = req;
        this.response = res;
        this.statuscode = code;
    }

    public ApiRequest getRequest() {
        return this.request;
    }

    public String getResponse() {
        return this.response;
    }

    public int getStatusCode() {
        return this.statuscode;
    }

}
