/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package com.elvora.fbexception;

public class FBFeedbackException extends Exception{
    public FBFeedbackException(String message) {
        super(message);
    }
}
