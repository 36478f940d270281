/*
 * Stand-in for Twilio's Voice SDK connect options. No call server stands behind the stand-in, so
 * the access token and the call's parameters are taken and not kept.
 */
package com.twilio.voice;

import java.util.Map;

public class ConnectOptions {

    public static class Builder {

        public Builder(String accessToken) {}

        public Builder params(Map<String, String> params) {
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions();
        }
    }
}
