/*
 * A read-only content provider: query takes the URI's last path segment as the typed text and
 * returns the cursor DatabaseHelper builds for it. Projection, selection, arguments and sort order
 * are ignored. onCreate does no setup and getType reports no MIME type. insert, delete and update
 * each throw UnsupportedOperationException.
 */
package com.dorvevia.searchprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorvevia.database.DatabaseHelper;

/**
 * Answers the search box's suggestion queries, content://AUTHORITY/search_suggest_query/<query>,
 * with the stops whose id or name starts with the query.
 */
public class GrtStopSearchSuggestionsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.dorvevia.searchprovider.GrtStopSearchSuggestionsProvider";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// getLastPathSegment returns the decoded final segment, so a URI ending in
		// /search_suggest_query/10 passes "10".
		return DatabaseHelper.getInstance(getContext()).getSearchSuggestionsCursor(
				uri.getLastPathSegment());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
