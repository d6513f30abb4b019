/*
 * Summary part of a product line: brand id, name and logo, account and payment network types,
 * status, start and end dates as strings, and flags such as isPremier, isUpdated and hasDetails.
 */
package com.alnotia.wallet.api.gson.product;

import com.alnotia.wallet.api.gson.GsonEntity;
import com.alnotia.wallet.api.gson.bag.CardAccountType;
import com.alnotia.wallet.api.gson.bag.PaymentNetworkType;

public class ProductLineSummary extends GsonEntity {

    private static final long serialVersionUID = 7934424342067732212L;
    public CardAccountType accountType;
    public String brandId;
    public String brandLogoImage;
    public String brandName;
    public int isEligibleForExchange;
    public boolean isPremier;
    public boolean isUpdated;
    public String endDate;
    public PaymentNetworkType paymentNetworkType;
    public ProductLineStatus productLineStatus;
    public String startDate;
    public boolean hasDetails;
}
