/*
 * Binds a list of departure times to rows that show the clock time, the time left until departure,
 * and the service days. Each row's colours and text depend on whether the departure is already
 * past and on whether the day selected in the hosting GrtRoutesFragmentActivity falls on today's
 * weekday. Because the adapter casts its Context to that activity, that activity must be the
 * Context.
 */
package com.dorvevia.routes;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class TimeArrayAdapter extends ArrayAdapter<Date> {

	private Context mContext;

	public TimeArrayAdapter(Context context, int textViewResourceId,
			List<Date> list) {
		super(context, textViewResourceId, list);
		this.mContext = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.stop_time, null);
			holder = new TimeHolder();
			holder.timeTextView = (TextView) convertView.findViewById(R.id.id_stop_time);
			holder.timeRemainingTextView = (TextView) convertView.findViewById(R.id.id_time_remaining);
			holder.daysRunningTextView = (TextView) convertView.findViewById(R.id.id_days_running);
			convertView.setTag(holder);
		} else {
			holder = (TimeHolder) convertView.getTag();
		}


		// Twelve-hour format with an AM/PM marker, so a departure at 14:05 shows as "02:05 PM".
		SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm aa");
		Date departure_time = getItem(position);
		Date current_time = new Date();
		String departure_time_string = newFormat.format(departure_time);
		
		long departure_time_long = departure_time.getTime();
		long current_time_long = current_time.getTime();
		// Negative when the departure is earlier than now; for example, a departure at 10:00 with
		// the time now 10:15 gives -900000 ms.
		long time_difference = departure_time_long - current_time_long;
		// Relative text at minute resolution, such as "in 10 minutes" or "15 minutes ago",
		// depending on which side of now the departure falls.
		CharSequence time_remaining_string = DateUtils.getRelativeTimeSpanString
		      (departure_time_long, current_time_long, DateUtils.MINUTE_IN_MILLIS);

		Calendar today = Calendar.getInstance();
		// If a time has already past today, display in gray
		if( time_difference < 0 ) { 
			// Past times are grayed only when the selected calendar's weekday equals today's; on
			// any other weekday they are drawn white like upcoming ones.
			if (((GrtRoutesFragmentActivity) mContext).getSelectedCalendar().get(Calendar.DAY_OF_WEEK)
						== today.get(Calendar.DAY_OF_WEEK) ) {
				holder.timeTextView.setTextColor( Color.GRAY );
				holder.timeRemainingTextView.setTextColor( Color.GRAY );
				holder.daysRunningTextView.setTextColor( Color.GRAY );
			}
			else {
				holder.timeTextView.setTextColor( Color.WHITE );
				holder.timeRemainingTextView.setTextColor( Color.WHITE );
				holder.daysRunningTextView.setTextColor( Color.WHITE );
			}
		}
		// else display normal colours
		else {
			// Colours are set on every bind, not only for new rows, so a recycled gray row turns
			// white again.
			holder.timeTextView.setTextColor( Color.WHITE );
			holder.timeRemainingTextView.setTextColor( Color.WHITE );
			holder.daysRunningTextView.setTextColor( Color.WHITE );
		}
		holder.timeTextView.setText(departure_time_string);
		if( ((GrtRoutesFragmentActivity) mContext).getSelectedCalendar().get(Calendar.DAY_OF_WEEK)
						== today.get(Calendar.DAY_OF_WEEK) ) {
			holder.timeRemainingTextView.setText(time_remaining_string);
		}
		else {
			// Cleared rather than left alone, so a recycled row does not keep the countdown from
			// an earlier bind.
			holder.timeRemainingTextView.setText(null);
		}
		// The days text comes from DatabaseHelper.serviceIdMap, keyed by the activity's current
		// service id, so it is the same on every row.
		holder.daysRunningTextView.setText(DatabaseHelper.serviceIdMap.get(((GrtRoutesFragmentActivity) mContext).getCurrentServiceId()));
		
		return convertView;
	}

	static class TimeHolder {
		TextView timeTextView;
		TextView timeRemainingTextView;
		TextView daysRunningTextView;
	}

 
}
