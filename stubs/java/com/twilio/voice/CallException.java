/*
 * Stand-in for Twilio's Voice SDK call error.
 */
package com.twilio.voice;

public class CallException extends Exception {
}
