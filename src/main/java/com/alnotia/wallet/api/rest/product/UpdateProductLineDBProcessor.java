/*
 * Stores the result of a successful ReadProductLineCall. The detail row is upserted through the
 * content resolver, and the summary row is flagged as updated and as having details. The
 * ProductLineManager entry is removed, and the ProductLine is returned in the extra result bundle.
 */
package com.alnotia.wallet.api.rest.product;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.providers.ProductLineDetailDB;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.providers.ProductLineSummaryDB;
import com.alnotia.wallet.util.cache.FileDecoder;

import java.io.File;
import java.io.IOException;

public class UpdateProductLineDBProcessor extends SimpleProcessor {

    @Override
    protected void handleSuccsses(Context context, ApiCall<?> apiCall, Bundle extraResult)
                    throws IOException, BHNException {
        // The cast only works when this processor handles a ReadProductLineCall; any other call
        // type throws ClassCastException.
        ReadProductLineCall queryCall = (ReadProductLineCall) apiCall;

        ProductLine productLine = queryCall.getResponse();
        ContentValues values = ProductLineDetailDB.createContentValues(productLine);

        Uri updateUri = Uri.withAppendedPath(ProductLineProvider.DETAIL_ENTITY_ID_URI, productLine
                        .getEntityId());

        // if update affects 0 rows insert into db.
        int rows = context.getContentResolver().update(updateUri, values, null, null);

        // Zero updated rows means there is no detail row yet, so one is inserted. When an existing
        // row was overwritten, the product line's FileDecoder folder is deleted; a first insert
        // leaves it alone.
        if (rows == 0) {
            // insert into database
            context.getContentResolver().insert(ProductLineProvider.DETAIL_URI, values);
        } else {
            FileDecoder fDecoder = new FileDecoder();
            File productLineFolder = fDecoder.getProductLineFolder(productLine.getEntityId());
            fDecoder.deleteFileOrFolder(productLineFolder);
        }

        // mark the summary as updated
        productLine.summary.isUpdated = true;
        // These flags are set on the nested summary before its ContentValues are built. isPremier
        // is read from details, so details must be non-null.
        productLine.summary.hasDetails = true;
        productLine.summary.isPremier = productLine.details.getIsPremierPartner();
        
        ContentValues summaryValues = ProductLineSummaryDB.createContentValues(productLine.summary);
        Uri updateSummaryUri = Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI,
                        productLine.getEntityId());
        // The summary write has no insert fallback; if no summary row has this id, nothing is
        // stored.
        context.getContentResolver().update(updateSummaryUri, summaryValues, null, null);

        // Eviction happens only after both database writes.
        ProductLineManager.getManager().removeProductLine(productLine.getEntityId());
        
        // putSerializable requires ProductLine to be Serializable.
        extraResult.putSerializable(ApiCallService.EXTRA_RESULT_ENTITY, productLine);
    }
}
