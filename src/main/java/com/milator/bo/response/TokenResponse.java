/*
 * Carries the hash string returned in a token response.
 */
package com.milator.bo.response;

public class TokenResponse {

    public String hash;

}
