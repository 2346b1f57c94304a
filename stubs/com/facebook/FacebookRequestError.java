// Stand-in for the Facebook SDK's Graph API error (com.facebook.FacebookRequestError).
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // HttpStatus is always 400 here, whereas the SDK prints the response's real status.
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
