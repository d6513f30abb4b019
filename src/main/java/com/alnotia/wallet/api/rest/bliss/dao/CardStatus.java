package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Lists the card states a status reply can report. The server sends names with hyphens where these
 * constants have underscores.
 */
public enum CardStatus {
    ACTIVE,
    EXPIRED,
    INACTIVE,
    INACTIVE_EXPIRED,
    INACTIVE_BLOCKED,
    INACTIVE_BLOCKED_EXPIRED,
    BLOCKED,
    BLOCKED_EXPIRED,
    RETIRED;
    
    /**
     * Matching is case-sensitive, so "INACTIVE-BLOCKED" maps to INACTIVE_BLOCKED. An unknown name
     * throws IllegalArgumentException, and a null value throws NullPointerException.
     */
    public static CardStatus fromString(String value) {
        return CardStatus.valueOf(value.replace('-', '_'));
    }
}
