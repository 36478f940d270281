package com.alrivel.evaconnect.models.login;

/**
 * Parsed OAuth token answer. Requests send it as "token_type access_token".
 */
public class TokenData {
    public String token_type;
    public String access_token;
}
