/*
 * Checked exception carrying a message, thrown by SubscriptionHandler.validate when the plan or
 * activity is missing.
 */
package com.fendavex.music.subscription;

public class SubscriptionException extends Exception {
    public SubscriptionException(String message){
        super(message);
    }
}
