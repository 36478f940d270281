/*
 * Stand-in for Twilio's Voice SDK registration error.
 */
package com.twilio.voice;

public class RegistrationException extends Exception {
}
