/*
 * Shared base for this package's Bliss calls. Its public token and id fields let a call skip
 * authentication when they are already set.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import com.alnotia.wallet.api.core.TransactionalApiCall;

import java.io.Serializable;

public abstract class BlissWalletApiCall<T extends Serializable> extends TransactionalApiCall<T> {

    private static final long serialVersionUID = -8167396717245053173L;

    public String authToken;
    public String profileId;
    public String cardId;
}
