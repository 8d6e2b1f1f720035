/*
 * Stand-in for the Facebook SDK's FacebookException: an error from the login stand-in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String sMessage) {
        super(sMessage);
    }
}
