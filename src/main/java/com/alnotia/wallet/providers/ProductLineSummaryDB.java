/*
 * Converts ProductLineSummary objects to and from rows of the summaries table and wraps the
 * ProductLineProvider calls that read and delete them. createContentValues stores enums as their
 * ordinals, and buildProductLineSummary reads every column by position, so it only works on
 * cursors laid out in PROJECTION's order. getTableStm supplies the CREATE TABLE statement for the
 * same columns.
 */
package com.alnotia.wallet.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alnotia.wallet.api.gson.GsonEntity;
import com.alnotia.wallet.api.gson.bag.CardAccountType;
import com.alnotia.wallet.api.gson.bag.PaymentNetworkType;
import com.alnotia.wallet.api.gson.product.ProductLineStatus;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;

import java.util.LinkedList;
import java.util.List;

public class ProductLineSummaryDB implements BaseColumns {
	
	public static final String TABLE_NAME = "summaries";	
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String BRAND_ID = "brandId";
	public static final String BRAND_LOGO_IMAGE = "brandLogoImage";
	public static final String BRAND_NAME = "brandName";
	public static final String END_DATE = "endDate";	
	public static final String ENTITY_ID = "entityId";
	public static final String PAYMENT_NETWORK_TYPE = "paymentNetworkType";
	public static final String IS_PREMIER = "isPpremier";
	public static final String IS_UPDATED = "isUdated";
	public static final String PRODUCT_LINE_STATUS = "productLineStatus";
	public static final String START_DATE = "startDate";
	public static final String HAS_DETAILS = "hasDetails";
	public static final String ELIGIBLE_RETAILERS = "isEligibleForExchange";
	
	/**
	 * The order here is the contract with buildProductLineSummary, which reads index 0 as
	 * ACCOUNT_TYPE through index 12 as ELIGIBLE_RETAILERS; moving an entry shifts every later
	 * field.
	 */
	public static final String[] PROJECTION = {
		ACCOUNT_TYPE, 
		BRAND_ID, 
		BRAND_LOGO_IMAGE, 
		BRAND_NAME, 
		END_DATE, 		
		ENTITY_ID, 
		PAYMENT_NETWORK_TYPE, 
		IS_PREMIER,
		IS_UPDATED,
		PRODUCT_LINE_STATUS, 
		START_DATE,
		HAS_DETAILS,
		ELIGIBLE_RETAILERS
		
	};
	
	public static ProductLineSummary buildProductLineSummary(Cursor c) {
		
		ProductLineSummary plSummary = new ProductLineSummary();
		
		// Enums are stored as ordinals, so reordering CardAccountType, PaymentNetworkType or
		// ProductLineStatus changes the meaning of rows already stored.
		plSummary.accountType = CardAccountType.values()[c.getInt(0)];
		plSummary.brandId = c.getString(1);
		plSummary.brandLogoImage = c.getString(2);
		plSummary.brandName = c.getString(3);
		plSummary.endDate = c.getString(4);		
		plSummary.entityId = c.getString(5);
		// A NULL column (closed-loop retailer) stays null instead of reading as ordinal 0 (VISA).
		plSummary.paymentNetworkType = c.isNull(6) ? null : PaymentNetworkType.values()[c.getInt(6)];
		// Any nonzero stored value reads as true; booleans are written as 1 or 0 by
		// createContentValues.
		plSummary.isPremier = c.getInt(7) == 0 ? false : true;
		plSummary.isUpdated = c.getInt(8) == 0 ? false : true;
		plSummary.productLineStatus = ProductLineStatus.values()[c.getInt(9)];
		plSummary.startDate = c.getString(10);
		plSummary.hasDetails = c.getInt(11) == 0 ? false : true;
		// This column is an INTEGER and is copied as a raw number, not folded to a boolean.
		plSummary.isEligibleForExchange = c.getInt(12);
		
		return plSummary;
		
	}
	
	public static ContentValues createContentValues(ProductLineSummary plSummary) {
		
		ContentValues values = new ContentValues();
		
		// ACCOUNT_TYPE and PRODUCT_LINE_STATUS are NOT NULL in the table, so leaving either out
		// makes the insert fail and the provider return null.
		if (plSummary.accountType != null) {
			values.put(ACCOUNT_TYPE, plSummary.accountType.ordinal());
		}		
		
		values.put(BRAND_ID, plSummary.brandId);
		values.put(BRAND_LOGO_IMAGE, plSummary.brandLogoImage);
		values.put(BRAND_NAME, plSummary.brandName);
		values.put(END_DATE, plSummary.endDate);		
		values.put(ENTITY_ID, plSummary.getEntityId());
		
		// Leaving the column out stores NULL, which is how the provider's "is null" clauses tell
		// rows without a network type apart.
		if (plSummary.paymentNetworkType != null) {
			values.put(PAYMENT_NETWORK_TYPE, plSummary.paymentNetworkType.ordinal());
		}
		
		values.put(IS_PREMIER, plSummary.isPremier);
		values.put(IS_UPDATED, plSummary.isUpdated);
		
		if (plSummary.productLineStatus != null) {
			values.put(PRODUCT_LINE_STATUS, plSummary.productLineStatus.ordinal());
		}
		
		values.put(START_DATE, plSummary.startDate);
		values.put(HAS_DETAILS, plSummary.hasDetails);
		values.put(ELIGIBLE_RETAILERS, plSummary.isEligibleForExchange);
		
		return values;
		
	}
	
	public static ProductLineSummary getProductLineSummary(Context context, String productLineId) {
		
		if (productLineId == null) {
			return null;
		}
		
		ProductLineSummary productLineSummary = null;

		// The id passes through GsonEntity.getIdFromUri before being appended as the final segment
		// of the entity-id URI.
		Uri uri = Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI, GsonEntity.getIdFromUri(productLineId));

		Cursor c = context.getContentResolver().query(uri,
				ProductLineSummaryDB.PROJECTION, null, null, null);

		try {

			// Since the provider matches with LIKE, several rows may qualify; only the first is
			// returned, and null when none match.
			if (c.moveToFirst()) {
				productLineSummary = buildProductLineSummary(c);
			}

		} finally {

			c.close();

		}

		return productLineSummary;
	}
	
	/**
	 * Removes the summary row and then the details row for the same id; the returned count covers
	 * only the summaries table.
	 */
	public static int deleteProductLine(Context context, String productLineId) {
		
		Uri uri1 = Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI, GsonEntity.getIdFromUri(productLineId));
		Uri uri2 = Uri.withAppendedPath(ProductLineProvider.DETAIL_ENTITY_ID_URI, GsonEntity.getIdFromUri(productLineId));

		int i = context.getContentResolver().delete(uri1, null, null);
		context.getContentResolver().delete(uri2, null, null);
		
		return i;
		
	}
	
	/**
	 * SUMMARIES_URI returns only rows with no network type and details present, not the whole
	 * table; an empty or null cursor gives an empty list.
	 */
	public static List<ProductLineSummary> getAllProductLineSummaries(Context context) {
		
		Uri uri = ProductLineProvider.SUMMARIES_URI;
		List<ProductLineSummary> productLineSummarys = new LinkedList<ProductLineSummary>();
		
		Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null, null);
		
		if (c != null) {

			try {

				if (c.moveToFirst()) {

					do {
						productLineSummarys.add(buildProductLineSummary(c));
					} while (c.moveToNext());

				}

			} finally {
				
				c.close();

			}

		}
			
		return productLineSummarys;
		
	}
	/**
	 * Returns rows whose updated flag is 0, with the same empty-list behaviour as the method
	 * above.
	 */
	public static List<ProductLineSummary> getAllOutDatedProductLineSummaries(Context context) {
		
		Uri uri = ProductLineProvider.SUMMARIES_OUTDATED_URI;
		List<ProductLineSummary> productLineSummarys = new LinkedList<ProductLineSummary>();
		
		Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null, null);
		
		if (c != null) {

			try {

				if (c.moveToFirst()) {

					do {
						
						productLineSummarys.add(buildProductLineSummary(c));
						
					} while (c.moveToNext());

				}

			} finally {
				
				c.close();

			}

		}
			
		return productLineSummarys;
		
		
	}
	
	/**
	 * The column set must stay in step with PROJECTION and createContentValues; changing it here
	 * alters the schema only for newly created tables.
	 */
	public static String getTableStm() {
	
		StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder.append("CREATE TABLE " + TABLE_NAME + " (");
		
		//Technical
		queryBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		
		queryBuilder.append(ENTITY_ID + " VARCHAR(100) NOT NULL,");
		queryBuilder.append(ACCOUNT_TYPE + " TINYINT NOT NULL,");		
		queryBuilder.append(BRAND_ID + " VARCHAR(100),");
		queryBuilder.append(BRAND_LOGO_IMAGE + " VARCHAR(100),");
		// COLLATE NOCASE makes equality and sorting on brandName ignore ASCII case, matching the
		// case-insensitive LIKE searches in the provider.
		queryBuilder.append(BRAND_NAME + " VARCHAR(30) NOT NULL COLLATE NOCASE,");
		queryBuilder.append(END_DATE + " VARCHAR(50),");		
		// This is the only nullable enum column.
		queryBuilder.append(PAYMENT_NETWORK_TYPE + " TINYINT," );
		queryBuilder.append(IS_PREMIER + " TINYINT  NOT NULL,");
		queryBuilder.append(IS_UPDATED + " TINYINT  NOT NULL,");
		queryBuilder.append(HAS_DETAILS + " TINYINT  NOT NULL,");
		queryBuilder.append(PRODUCT_LINE_STATUS + " TINYINT NOT NULL,");
		queryBuilder.append(START_DATE + " VARCHAR(50), ");
		queryBuilder.append(ELIGIBLE_RETAILERS + " INTEGER );");
		
        System.out.println("Query--- "+queryBuilder.toString());
		
		return queryBuilder.toString();
    }	

}
