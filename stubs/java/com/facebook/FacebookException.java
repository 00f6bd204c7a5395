// Stand-in for the Facebook SDK's FacebookException (the Facebook SDK is not rebuilt here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
