/*
 * Stand-in for Twilio's Voice SDK registration error.
 */
package com.twilio.voice;

public class RegistrationException extends Exception {

    private final int errorCode;

    public RegistrationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
