/*
 * Runs GetEligibleRetailersCall. On HTTP 200 the result goes to
 * BHNStorage.storeEligibleRetailersID and is copied as the response; otherwise only the status is
 * copied. The connection is closed in finally. processEligibleRetailers does not depend on send
 * and matches a list of ids against the stored product lines.
 */
package com.alnotia.wallet.api.rest.exchange.gowallet;

import android.content.Context;
import android.util.Log;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.exchange.EligibleRetailers;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.exchange.GetEligibleRetailersCall;
import com.alnotia.wallet.providers.ProductLineSummaryDB;
import com.alnotia.wallet.util.BHNStorage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class GetEligibleRetailers extends TransactionalApiCall<EligibleRetailers> {

    private static final long serialVersionUID = -5059062302576511540L;

    @Override public String getKey() {
        return "EXCHANGE_ELIGIBLE_RETAILERS";
    }

    @Override public void send(Context context) throws IOException, BHNException {
        GetEligibleRetailersCall call = new GetEligibleRetailersCall();

        try {
            call.send(context);
            switch (call.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    EligibleRetailers result = call.getResponse();
                    BHNStorage.storeEligibleRetailersID(result);
                    setResponse(call);
                    break;
                default:
                    setResponseCode(call);
                    break;
            }
        } finally {
            call.disconnect();
        }

    }

    /**
     * Reads every ProductLineSummary from the local database and logs the brand name of each one
     * whose entity id is in eligibleRetailers. It returns nothing and changes no state.
     * List.contains scans linearly, so 200 lines against 50 ids take up to 10,000 comparisons.
     */
    public void processEligibleRetailers(Context context, List<String> eligibleRetailers) {
        List<ProductLineSummary> productLineSummaries = ProductLineSummaryDB.getAllProductLineSummaries(context);

        for(ProductLineSummary productLine: productLineSummaries){
            if(eligibleRetailers.contains(productLine.getEntityId())){
                Log.d("Brand name = ", productLine.brandName);
            }
        }
    }

}
