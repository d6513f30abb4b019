package com.alnotia.wallet.api.rest;

public enum ApiName {
    /**
     * No constants are declared, so values() is empty and nothing can reference one.
     */
    ;
}
