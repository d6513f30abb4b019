/*
 * Three account states, NEW, ENABLED and DISABLED, in declared order.
 */
package com.alnotia.wallet.api.gson.security;

public enum Status {
    NEW,
    ENABLED,
    DISABLED,
}
