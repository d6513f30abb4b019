/*
 * Maps a LoginAccountType to its provider name string.
 */
package com.alnotia.wallet.api.gson.security;

public class LoginAccountProvider {
    public static final String GOOGLE = "GOOGLE";
    public static final String BHN = "BHN";
    public static final String FACEBOOK = "FACEBOOK";

    public static String getProvider(LoginAccountType type) {
        String result = null;
        // Each of the three types has a case, so non-null input never returns null; a null type
        // makes the enum switch throw NullPointerException.
        switch (type) {
            case INTERNAL: {
                result = BHN;
                break;
            }
            case ONPEN_ID: {
                result = GOOGLE;
                break;
            }
            case OAUTH: {
                result = FACEBOOK;
                break;
            }
        }

        return result;
    }
}
