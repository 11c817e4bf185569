/*
 * Lists stop search results from a cursor and opens the chosen stop on the map. onCreate maps the
 * cursor's two suggestion text columns to the stop id and name views. onItemClick reads the chosen
 * row's intent data id and sends a view intent to GrtStopLookupFragmentActivity, whose
 * handleIntent takes the stop id from the URI's last path segment. The dialog owns the cursor and
 * closes it in onStop.
 */
package com.dorvevia.stops;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvevia.R;
import com.dorvevia.searchprovider.GrtStopSearchSuggestionsProvider;

public class GrtStopSeachResultsDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private ListView mStopSearchResultsListView;
	private SimpleCursorAdapter mStopSearchResultsCursorAdapter;
	private Context mContext;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.searchresults_dialog);
		mStopSearchResultsListView = (ListView) findViewById(R.id.searchresults_listview);
		String[] searchResultsViews = new String[] {
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2 };
		int[] layoutViews = new int[] { R.id.searchresult_stopid,
				R.id.searchresult_stopname };
		// SUGGEST_COLUMN_TEXT_1 fills the stop id view and SUGGEST_COLUMN_TEXT_2 fills the name
		// view, paired by array position.
		mStopSearchResultsCursorAdapter = new SimpleCursorAdapter(mContext,
				R.layout.searchresult, mCursor, searchResultsViews, layoutViews);
		mStopSearchResultsListView.setAdapter(mStopSearchResultsCursorAdapter);
		mStopSearchResultsListView.setOnItemClickListener(this);
	}

	public GrtStopSeachResultsDialog(Context context, Cursor cursor) {
		super(context);
		mContext = context;
		mCursor = cursor;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once closed here the cursor cannot be read, so onItemClick must read the stop id before
		// it calls dismiss.
		mCursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
		Cursor cursor = adapter.getCursor();
		// Read the row that was clicked
		cursor.moveToPosition(position);
		String stopId = cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

		// Launch the GrtStopLookupFragmentActivity
		Intent i = new Intent(mContext, GrtStopLookupFragmentActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("content://"
				+ GrtStopSearchSuggestionsProvider.AUTHORITY
				+ "/searchresults/" + stopId);
		i.setData(uri);
		dismiss();
		((GrtStopLookupFragmentActivity) mContext).startActivity(i);
	}

}
