/*
 * Unchecked error that carries the error text from the Facebook app's result.
 */
package com.ralravel.zalo.zalosdk.facebook;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
