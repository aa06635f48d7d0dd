// Stand-in for the Facebook SDK's error type: an error answered by the Graph stand-in server.
package com.facebook.android;

public class FacebookError extends Exception {
    private static final long serialVersionUID = 1L;
    private final String errorType;

    public FacebookError(String message) {
        this(message, null);
    }

    public FacebookError(String message, String type) {
        super(message);
        this.errorType = type;
    }

    public String getErrorType() {
        return errorType;
    }
}
