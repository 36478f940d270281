/*
 * Parsed response body whose token field GlobalCallManager hands to its delegate.
 */
package com.alrivel.evaconnect.models.call;

public class TokenTwilio {
    public String token;
}
