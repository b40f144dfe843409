/* Stand-in for the in-app billing helper (the store billing service cannot be had here): only the members KYŌ calls. It answers unpaid. */
package de.jalviria.android.Iab;

public class IabResult {
    public static final int OK = 0;
    public static final int FAILED = 6;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
