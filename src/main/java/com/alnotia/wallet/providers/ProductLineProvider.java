/*
 * Serves the summaries and details tables of the inherited dbHelper's database through content
 * URIs matched by a static UriMatcher. query, update and delete throw away the caller's selection
 * and build their own WHERE clause from the match code, usually binding the URI's last path
 * segment as the LIKE argument. ProductLineSummaryDB builds these URIs and turns the returned rows
 * into objects.
 */
package com.alnotia.wallet.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Provider over the "summaries" and "details" tables. Rows are addressed by entityId, matched with
 * LIKE against the last path segment. Query cursors watch SUMMARY_URI or DETAIL_URI, and insert,
 * update and delete notify those same URIs.
 */
public class ProductLineProvider extends BaseContentProvider {
	
	public static final String AUTHORITY = "com.alnotia.wallet.providers.ProductLineProvider";
	
	/**
	 * Codes the static uriMatcher returns and every switch below dispatches on; 1 to 9 are
	 * registered under summary paths and 10 to 12 under detail paths.
	 */
	public static final int SUMMARIES = 1;
	public static final int SUMMARY = 2;
	public static final int SUMMARY_ENTITY_ID = 3;
	public static final int SUMMARIES_NAME = 4;	
	public static final int SUMMARY_INSERT = 5;
	public static final int OPEN_LOOP_NAME = 6;
	public static final int SUMMARIES_OUTDATED = 7;
	public static final int ELIGIBLE_RETAILERS = 8;
	public static final int ELIGIBLE_RETAILERS_NAME = 9;
	
	public static final int DETAIL = 10;
	public static final int DETAIL_ENTITY_ID = 11;
	public static final int DETAIL_INSERT = 12;
	
	private static final UriMatcher uriMatcher;
	
	public static final Uri SUMMARIES_URI = Uri.parse("content://" + AUTHORITY + "/summaries");
	public static final Uri SUMMARY_URI = Uri.parse("content://" + AUTHORITY + "/summary");
	
	/**
	 * These are prefixes: callers append an entity id or search text as one more segment, which
	 * the matching '*' pattern accepts, e.g. .../summary/entityId/42 matches SUMMARY_ENTITY_ID
	 * with 42 as the last segment.
	 */
	public static final Uri SUMMARY_ENTITY_ID_URI = Uri.parse("content://" + AUTHORITY + "/summary/entityId");
	public static final Uri SUMMARIES_NAME_URI = Uri.parse("content://" + AUTHORITY + "/summary/name");
	public static final Uri OPEN_LOOP_NAME_URI = Uri.parse("content://" + AUTHORITY + "/summary/open_loop/name");
	
	public static final Uri DETAIL_URI = Uri.parse("content://" + AUTHORITY + "/detail");
	public static final Uri DETAIL_ENTITY_ID_URI = Uri.parse("content://" + AUTHORITY + "/detail/entityId");
	
	/**
	 * Unlike the prefixes above, this and the two eligible URIs are matched exactly as written,
	 * with no extra segment.
	 */
	public static final Uri SUMMARIES_OUTDATED_URI = Uri.parse("content://" + AUTHORITY + "/summary/outdated");
	
	public static final Uri ELIGIBLE_RETAILERS_URI = Uri.parse("content://" + AUTHORITY + "/summary/eligible");
	public static final Uri ELIGIBLE_RETAILERS_NAME_URI = Uri.parse("content://" + AUTHORITY + "/summary/eligible/name");
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);		
		uriMatcher.addURI(AUTHORITY, "summaries", SUMMARIES);
		// The bare "summary" and "detail" paths are the insert targets; '#' accepts only digits,
		// so words such as outdated or eligible never fall into summary/#.
		uriMatcher.addURI(AUTHORITY, "summary", SUMMARY_INSERT);
		uriMatcher.addURI(AUTHORITY, "summary/#", SUMMARY);
		uriMatcher.addURI(AUTHORITY, "summary/entityId/*", SUMMARY_ENTITY_ID);
		uriMatcher.addURI(AUTHORITY, "summary/name/*", SUMMARIES_NAME);	
		uriMatcher.addURI(AUTHORITY, "summary/open_loop/name/*", OPEN_LOOP_NAME);
		
		uriMatcher.addURI(AUTHORITY, "detail", DETAIL_INSERT);
		uriMatcher.addURI(AUTHORITY, "detail/#", DETAIL);
		uriMatcher.addURI(AUTHORITY, "detail/entityId/*", DETAIL_ENTITY_ID);	
		
		uriMatcher.addURI(AUTHORITY, "summary/outdated", SUMMARIES_OUTDATED);	
		
		uriMatcher.addURI(AUTHORITY, "summary/eligible", ELIGIBLE_RETAILERS);
		uriMatcher.addURI(AUTHORITY, "summary/eligible/name/*", ELIGIBLE_RETAILERS_NAME);		
		
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;		
		String table = null;
		Uri deleteUri = null;
		
		// Only the two entity-id codes delete anything; any other URI leaves table null, so
		// nothing is deleted, no change is notified and 0 is returned.
		switch (uriMatcher.match(uri)) {
            case SUMMARY_ENTITY_ID:
				table = ProductLineSummaryDB.TABLE_NAME;
				// The segment is bound as a LIKE pattern, so the match ignores ASCII case and any
				// '%' or '_' in an id acts as a wildcard.
				selection = ProductLineSummaryDB.ENTITY_ID + " like ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				deleteUri = SUMMARY_URI;
				break;	
				
			case DETAIL_ENTITY_ID:
				table = "details";
				selection = "entityId like ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				deleteUri = DETAIL_URI;
				break;
		}
		
		if (table != null) {
			rowsDeleted = db.delete(table, selection, selectionArgs);		
			// The notification fires after every matched delete, even one that removed no rows.
			getContext().getContentResolver().notifyChange(deleteUri, null);
		}
		
		return rowsDeleted;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;
		Uri _uri = null;
		
		switch (uriMatcher.match(uri)) {
		
            case SUMMARY_INSERT:
				// The "@NULL" argument is the nullColumnHack, which SQLiteDatabase uses only when
				// contentValues is empty.
				rowId = db.insert(ProductLineSummaryDB.TABLE_NAME, "@NULL", contentValues);
				// insert returns -1 when the row cannot be written, e.g. a NOT NULL column left
				// out; then no change is notified and null is returned.
				if (rowId > 0) {
					_uri = ContentUris.withAppendedId(SUMMARY_URI, rowId);
					getContext().getContentResolver().notifyChange(SUMMARY_URI, null);					
				}				
				break;
	
			case DETAIL_INSERT:
				rowId = db.insert("details", "@NULL", contentValues);
				if (rowId > 0) {
					_uri = ContentUris.withAppendedId(DETAIL_URI, rowId);					
					getContext().getContentResolver().notifyChange(DETAIL_URI, null);
				}
				break;											
		}
		
		return _uri;
		
	}
	
	@Override
	public int update (Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();		
		int count;
		Uri updateUri;
		
		// Unlike delete, an unknown URI here throws rather than returning 0.
		switch (uriMatcher.match(uri)) {
            case SUMMARY_ENTITY_ID: 
				count = db.update(ProductLineSummaryDB.TABLE_NAME, contentValues, 
						ProductLineSummaryDB.ENTITY_ID + " like ?", new String[] {uri.getLastPathSegment()});
				updateUri = SUMMARY_URI;
				break;	
				
			case DETAIL_ENTITY_ID:
				count = db.update("details", contentValues,
				    "entityId like ?", new String[] { uri.getLastPathSegment() });
				updateUri = DETAIL_URI;
				break;
			
			default:		
		    	throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Observers are notified even when count is 0, since it runs after every matched update.
		getContext().getContentResolver().notifyChange(updateUri, null);
		
		return count;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		String table;
		Uri notificationURI;		
		
		switch (uriMatcher.match(uri)) {
            case SUMMARIES: 
				table = ProductLineSummaryDB.TABLE_NAME;
				// Lists only rows with no payment network type and details present; the caller's
				// selectionArgs are passed through unchanged.
				selection = "paymentNetworkType is null and hasDetails=1";
				notificationURI = SUMMARY_URI;
				break;
				
			case SUMMARY_ENTITY_ID:
				table = ProductLineSummaryDB.TABLE_NAME;
				selection = ProductLineSummaryDB.ENTITY_ID + " like ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				notificationURI = SUMMARY_URI;
				break;
				
			case SUMMARIES_NAME:
				table = ProductLineSummaryDB.TABLE_NAME;
				String searchString = uri.getLastPathSegment();				
				selection = ProductLineSummaryDB.BRAND_NAME + " like ?" + " and " + ProductLineSummaryDB.PAYMENT_NETWORK_TYPE + " is null and " + ProductLineSummaryDB.HAS_DETAILS + "=1";
				// Wrapping the text in '%' gives a substring search, e.g. "star" becomes "%star%"
				// and matches a brandName of "Starlight".
				selectionArgs = new String[]{"%" + searchString + "%"};
				notificationURI = SUMMARY_URI;
				break;
			case OPEN_LOOP_NAME:
				table = ProductLineSummaryDB.TABLE_NAME;
				String openLoopBrandName = uri.getLastPathSegment();
				selection = ProductLineSummaryDB.BRAND_NAME + " like ?" + " and " + ProductLineSummaryDB.PAYMENT_NETWORK_TYPE + " is not null and " + ProductLineSummaryDB.HAS_DETAILS + "=1";;
				// Unlike SUMMARIES_NAME the segment is not wrapped, so it must match the whole
				// brandName, apart from ASCII case and any wildcards it contains.
				selectionArgs = new String[]{openLoopBrandName};
				notificationURI = SUMMARY_URI;
				break;
				
			case DETAIL_ENTITY_ID:
				table = "details";
				selection = "entityId like ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				notificationURI = DETAIL_URI;
				break;
				
			case SUMMARIES_OUTDATED:
				table = ProductLineSummaryDB.TABLE_NAME;
				// Picks rows whose updated flag is 0, whatever their network type or details flag.
				selection = ProductLineSummaryDB.IS_UPDATED + "=0";               				
				notificationURI = SUMMARY_URI;
				break;
				
			case ELIGIBLE_RETAILERS:
				table = ProductLineSummaryDB.TABLE_NAME;				
				// ProductLineSummaryDB.ELIGIBLE_RETAILERS names the isEligibleForExchange column,
				// so this keeps rows with no network type whose exchange flag equals 1.
				selection = ProductLineSummaryDB.PAYMENT_NETWORK_TYPE + " is null and " + ProductLineSummaryDB.ELIGIBLE_RETAILERS + "=1";
				notificationURI = SUMMARY_URI;
				break;
				
			case ELIGIBLE_RETAILERS_NAME:
				table = ProductLineSummaryDB.TABLE_NAME;
				String searchretailerString = uri.getLastPathSegment();				
				selection = ProductLineSummaryDB.BRAND_NAME + " like ?" + " and " + ProductLineSummaryDB.PAYMENT_NETWORK_TYPE + " is null and " + ProductLineSummaryDB.ELIGIBLE_RETAILERS + "=1";
				selectionArgs = new String[]{"%" + searchretailerString + "%"};
				notificationURI = SUMMARY_URI;
				break;
				
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
		}		
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// The first argument asks for DISTINCT, so rows identical across the projected columns
		// come back once; no limit is applied.
		Cursor cursor = db.query(true, table, projection,
				selection, selectionArgs, null, null, sortOrder, null);
		
		// Registering on the bare table URI means any insert, update or delete on that table
		// refreshes cursors from every route that reads it.
		cursor.setNotificationUri(getContext().getContentResolver(), notificationURI);
		
		return cursor;
		
	}
	
}
