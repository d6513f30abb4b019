/*
 * Syncs the local product line database with the server inside one transactional call. send pages
 * through all gift card summaries, deletes cached lines the server no longer lists, and refreshes
 * summaries changed since cacheUpdateTime, or the locally outdated ones, with their details. It
 * then flags summaries of retailers eligible for exchange. A failed page stops the sync before any
 * deletion; later failures are recorded with setResponseCode but the steps after them still run.
 */
package com.alnotia.wallet.api.rest.product.gowallet;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.bag.CardAccountType;
import com.alnotia.wallet.api.gson.exchange.EligibleRetailerList;
import com.alnotia.wallet.api.gson.exchange.EligibleRetailers;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.exchange.GetEligibleRetailersCall;
import com.alnotia.wallet.api.rest.product.QueryProductLinesByType;
import com.alnotia.wallet.api.rest.product.QueryUpdatedProductLinesCall;
import com.alnotia.wallet.api.rest.product.ReadProductLineCall;
import com.alnotia.wallet.providers.ProductLineDetailDB;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.providers.ProductLineSummaryDB;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.cache.FileDecoder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

public class UpdateProductLineCache extends TransactionalApiCall<Null> {
	
	private static final long serialVersionUID = -4631170716782778251L;
	
	/**
	 * This must match maximum=1000 in the query URL, because a page of exactly this size is taken
	 * to mean more pages may follow.
	 */
	private final int maximumQueryResults = 1000;
	/**
	 * This is the lower bound for the ge(details.updatedTimestamp, ...) filter.
	 */
	private final String cacheUpdateTime;

	public UpdateProductLineCache(String lastCacheUpdateTime) {
		this.cacheUpdateTime = lastCacheUpdateTime;
	}

	@Override
	public String getKey() {
		return "UPDATE_PRODUCT_LINE_CACHE";
	}

	@Override
	public void send(Context context) throws BHNException, IOException {
		getAllUpdatedProductLinesFromServer(context, 0, null);
	}

	/**
	 * Pages recursively, carrying the summaries gathered so far in productLines.
	 */
	public void getAllUpdatedProductLinesFromServer(Context context, int startingIndex, List<ProductLineSummary> productLines) throws BHNException, IOException{
		
		QueryProductLinesByType query = new QueryProductLinesByType(CardAccountType.GIFT_CARD, startingIndex);
				
		try {
			query.send(context);
			
			switch (query.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				List<ProductLineSummary> result = query.getResponse().results;
				
				// Earlier pages are appended to this page's list, so startingIndex always equals
				// the count of earlier items. The difference below is therefore this page's own
				// size.
				if(productLines != null)
					result.addAll(productLines);
				
				// Example: the first page has 1000 items, 1000-0=1000, so it recurses with start
				// 1000. The second page has 250 items plus 1000 earlier ones, and 1250-1000=250,
				// so paging stops with 1250 summaries.
				if(result.size() - startingIndex == maximumQueryResults)
					getAllUpdatedProductLinesFromServer(context, result.size(), result);
			
				else {
					// Deletion needs the complete server list, so it runs only after the last
					// page.
					removeDeletedProductLines(context, result);
					queryUpdatedProductLines(context, 0);
					eligibleRetailersForExchange(context);
				}
				break;

			default:
				setResponseCode(query);
				break;
			}
			
		}
		finally{
			// Each disconnect sits outside the recursion, so connections of earlier pages stay
			// open until the deeper pages return.
			query.disconnect();
		}
	}
	
	public void eligibleRetailersForExchange(Context context) throws BHNException, IOException{
		
		GetEligibleRetailersCall query = new GetEligibleRetailersCall();
		
		try {
			query.send(context);
			
			switch (query.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					EligibleRetailers eligibleRetailers =  query.getResponse();
					
					// The list collects the entityIdGuid of every eligible retailer.
					List<String>entityIds = new LinkedList<String>();
					for(int i=0; i< eligibleRetailers.items.size();i++){
						EligibleRetailerList retailer = eligibleRetailers.items.get(i);
						entityIds.add(retailer.entityIdGuid);
					}
					
					processEligibleRetailers(context, entityIds);
					break;
					
					default:
						setResponseCode(query);
						break;
			}
		}
		finally{
			query.disconnect();
		}
	}
	
	/**
	 * Only ids that already have a local summary are flagged; unknown ids are skipped.
	 */
	public void processEligibleRetailers(Context context, List<String> entityIds){
		
		List<ProductLineSummary> eligiblePLSummary = new LinkedList<ProductLineSummary>();
		
		for(int i=0; i<entityIds.size(); i++){
			ProductLineSummary PLsummary = ProductLineSummaryDB.getProductLineSummary(context, entityIds.get(i));
			if(PLsummary != null){
				PLsummary.isEligibleForExchange = 1;
				eligiblePLSummary.add(PLsummary);
			}
		}
		
		updateSummariesForEligibleRetailers(context, eligiblePLSummary);
	}
	
	/**
	 * Matching is by entity id. An empty server list deletes every cached summary.
	 */
	public void removeDeletedProductLines(Context context, List<ProductLineSummary> summariesFromServer){
		List<ProductLineSummary> summariesFromCache = ProductLineSummaryDB.getAllProductLineSummaries(context);
		
		List<String> entityIds = new LinkedList<String>();
		for(ProductLineSummary serverSummary : summariesFromServer)
			entityIds.add(serverSummary.getEntityId());
	 
		Log.d("ID's from server =", entityIds.toString());
		
		for(ProductLineSummary cacheSummary : summariesFromCache){
			
			Log.d("ID from cache = ", cacheSummary.getEntityId());			
			if(!(entityIds.contains(cacheSummary.getEntityId()))){
				Log.d("PRODUCT LINE GETTING DELETED = ", cacheSummary.getEntityId());
				
				int rows = ProductLineSummaryDB.deleteProductLine(context, cacheSummary.getEntityId());
				// The folder and the ProductLineManager entry are removed only when the delete
				// reports at least one row.
				if(rows > 0){
					FileDecoder fDecoder = new FileDecoder();
					File productLineFolder = fDecoder.getProductLineFolder(cacheSummary.getEntityId());
					fDecoder.deleteFileOrFolder(productLineFolder);
					
					ProductLineManager.getManager().removeProductLine(cacheSummary.getEntityId());
				}
					
			}
		}
	}

	/**
	 * Fetches one page of summaries updated since cacheUpdateTime, starting at startingIndex.
	 */
	public void queryUpdatedProductLines(Context context, int startingIndex) throws BHNException, IOException {
		QueryUpdatedProductLinesCall queryUpdated = new QueryUpdatedProductLinesCall(cacheUpdateTime, startingIndex);

		try {

			queryUpdated.send(context);

			switch (queryUpdated.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:

				List<ProductLineSummary> summaries = queryUpdated.getResponse().results;
				// The stored last update time advances as soon as OK arrives, before any summary
				// is written.
				BHNStorage.updateProductLinesLastUpdateTime(context);
				
				// An empty OK body and HTTP_NO_CONTENT both fall back to summaries the database
				// reports as outdated.
				if (summaries.size() > 0) {
					updateSummaries(context, queryUpdated.getResponse().results);
				} else {
					List<ProductLineSummary> outdatedSummaries = ProductLineSummaryDB.getAllOutDatedProductLineSummaries(context);
					updateSummaries(context, outdatedSummaries);
				}

				break;

			case HttpURLConnection.HTTP_NO_CONTENT:
				List<ProductLineSummary> outdatedSummaries = ProductLineSummaryDB.getAllOutDatedProductLineSummaries(context);
				updateSummaries(context, outdatedSummaries);
				break;

			default:
				setResponseCode(queryUpdated);
				break;
			
			}

		} finally {
			queryUpdated.disconnect();
		}

	}
	
	/**
	 * Same upsert as updateSummaries, but existing flags are kept and no details are fetched.
	 */
	public static void updateSummariesForEligibleRetailers(Context context, List<ProductLineSummary> summaries){
		
		if (summaries != null && summaries.size() > 0) {
			for (ProductLineSummary summary : summaries) {

				ContentValues values = ProductLineSummaryDB.createContentValues(summary);

				Uri updateUri = Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI, summary.getEntityId());

				// if update affects 0 rows insert into db.
				int rows = context.getContentResolver().update(updateUri, values, null, null);

				// A freshly inserted summary is stored with hasDetails false.
				if (rows == 0) {
					summary.hasDetails = false;
					values = ProductLineSummaryDB.createContentValues(summary);
					context.getContentResolver().insert(ProductLineProvider.SUMMARY_URI, values);
				}
			}
		}
		
	}

	/**
	 * Two passes: the first upserts every summary row, and the second reads each product line's
	 * details with one network call per id.
	 */
	public void updateSummaries(Context context, List<ProductLineSummary> summaries) throws BHNException, IOException {
		
		if (summaries != null && summaries.size() > 0) {
			for (ProductLineSummary summary : summaries) {
				Log.d("PRODUCT LINE ID = ", summary.entityId);
				// An updated existing row keeps hasDetails true; only inserted rows are reset
				// below.
				summary.hasDetails = true;

				ContentValues values = ProductLineSummaryDB.createContentValues(summary);

				Uri updateUri = Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI, summary.getEntityId());

				// if update affects 0 rows insert into db.
				int rows = context.getContentResolver().update(updateUri, values, null, null);

				if (rows == 0) {
					summary.hasDetails = false;
					values = ProductLineSummaryDB.createContentValues(summary);
					context.getContentResolver().insert(ProductLineProvider.SUMMARY_URI, values);
				}
			}

			for (ProductLineSummary summary : summaries) {
				updateProductLineDetail(context, summary.getEntityId());
			}

		}
		
		// The response is set to OK even for an empty list or failed detail reads.
		setResponse(HttpURLConnection.HTTP_OK, new Null());

	}

	/**
	 * Mirrors UpdateProductLineDBProcessor, except that the ProductLineManager entry is removed
	 * before the database writes.
	 */
	public void updateProductLineDetail(Context context, String entityId) throws BHNException, IOException {
		ReadProductLineCall readCall = new ReadProductLineCall(entityId);

		try {

			readCall.send(context);

			switch (readCall.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				ProductLine productLine = readCall.getResponse();
				ContentValues values = ProductLineDetailDB.createContentValues(productLine);

				Uri updateUri = Uri.withAppendedPath(ProductLineProvider.DETAIL_ENTITY_ID_URI, productLine.getEntityId());

				// remove from cache.
				ProductLineManager.getManager().removeProductLine(productLine.getEntityId());

				// if update affects 0 rows insert into db.
				int rows = context.getContentResolver().update(updateUri, values, null, null);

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
				productLine.summary.hasDetails = true;
				productLine.summary.isPremier = productLine.details.getIsPremierPartner();
				
				ContentValues summaryValues = ProductLineSummaryDB.createContentValues(productLine.summary);
				Uri updateSummaryUri = Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI, productLine.getEntityId());
				context.getContentResolver().update(updateSummaryUri, summaryValues, null, null);

				break;

			default:
				// Non-OK detail reads are ignored and leave the summary flags unchanged.
				break;
			}

		} finally {
			readCall.disconnect();
		}
	}
	
}
