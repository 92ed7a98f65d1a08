/*
 * Passed to DialogListener.onError rather than thrown; it carries only a message.
 */
package com.ralravel.zalo.zalosdk.facebook;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
