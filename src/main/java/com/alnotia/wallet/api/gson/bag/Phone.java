/*
 * Empty type that adds no fields or methods to Object.
 */
package com.alnotia.wallet.api.gson.bag;

public class Phone extends Object {

}
