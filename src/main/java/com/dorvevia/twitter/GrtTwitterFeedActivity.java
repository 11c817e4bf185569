/*
 * Shows a Twitter account's recent tweets in a list, with a banner ad, a button that opens the
 * account's profile, and analytics tracking tied to the activity's start and stop. onCreate builds
 * the twitter4j client and an empty list adapter, then starts FetchTweets. FetchTweets covers the
 * window with a progress overlay, calls getFeed on a background thread, and on the UI thread swaps
 * the result into mTweets and a fresh TweetAdapter. TweetAdapter reads rows from the outer mTweets
 * field and linkifies URLs, @mentions and #hashtags in each tweet's text.
 */
package com.dorvevia.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvevia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class GrtTwitterFeedActivity extends FragmentActivity implements View.OnClickListener {

    List<Status> mTweets;
    TweetAdapter mTweetAdapter;
    HttpClient mHttpClient;
    ListView mTwitterListView;
    static final String URL = "http://api.twitter.com/1/statuses/user_timeline.json?";
    static final String SCREEN_NAME = "GRT_ROW";
    static final String COUNT = "10";
    SimpleDateFormat dateFormat;
    /**
     * Captures the name after '@' in group 1, so the transform filter links only the name.
     */
    final Pattern atMentionPattern;
    final String atMentionScheme;
    final Pattern hashTagPattern;
    final String hashTagScheme;
    Button mTwitterButton;
    final Uri uri;
    Twitter mTwitter;

    public GrtTwitterFeedActivity() {
        // Formats as full weekday name, two-digit day, short month name, four-digit year, then
        // 12-hour time with an AM/PM marker.
        dateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy, hh:mm aa");
        atMentionPattern = Pattern.compile("@([A-Za-z0-9_]+)");
        atMentionScheme = "http://twitter.com/";
        hashTagPattern = Pattern.compile("#([A-Za-z0-9_]+)");
        hashTagScheme = "http://twitter.com/search?q=%23";
        uri = Uri.parse("http://twitter.com/GRT_ROW");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitterfeed);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.twitter_banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Must be set before FetchTweets starts below, because onPreExecute adds the progress
        // overlay to this view.
        mDecorView = (ViewGroup) getWindow().getDecorView();

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setDebugEnabled(false)
                .setOAuthConsumerKey("YOUR_CONSUMER_KEY")
                .setOAuthConsumerSecret(
                        "YOUR_CONSUMER_SECRET")
                .setOAuthAccessToken(
                        "YOUR_ACCESS_TOKEN")
                .setOAuthAccessTokenSecret(
                        "YOUR_ACCESS_TOKEN_SECRET");
        TwitterFactory tf = new TwitterFactory(cb.build());

        mTwitter = tf.getInstance();
        mTwitterButton = (Button) findViewById(R.id.twitter_button);
        mTwitterButton.setText("@" + SCREEN_NAME);
        mTwitterButton.setOnClickListener(this);

        // Starts with an empty list so the ListView has an adapter before the background fetch
        // returns.
        mTweets = new ArrayList<Status>();
        mTweetAdapter = new TweetAdapter(GrtTwitterFeedActivity.this,
                R.layout.tweet, mTweets);
        mTwitterListView = (ListView) findViewById(R.id.twitterlistview);
        mTwitterListView.setAdapter(mTweetAdapter);
        mHttpClient = new DefaultHttpClient();
        new FetchTweets().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees each visible session.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Runs on the AsyncTask's worker thread, so any failure notice must be posted back to the UI
     * thread. A TwitterException yields an empty list rather than null, and onPostExecute then
     * simply shows no rows.
     */
    public List<Status> getFeed() {
        List<Status> tweets;
        try {
            tweets = mTwitter.getUserTimeline(SCREEN_NAME);

        } catch (final TwitterException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            GrtTwitterFeedActivity.this,
                            "Unable to fetch tweets. Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
            });
            tweets = new ArrayList<Status>();
        }
        return tweets;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.twitter_button:
                // ACTION_VIEW on the profile URI lets the system choose a browser or Twitter app.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
                break;
        }

    }

    class FetchTweets extends AsyncTask<Void, Void, List<Status>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected List<twitter4j.Status> doInBackground(Void... arg0) {
            return getFeed();
        }

        @Override
        protected void onPostExecute(List<twitter4j.Status> result) {
            // Removes the overlay on the UI thread before the list is rebuilt.
            dismissProgressBar();
            // getView reads this outer field rather than the adapter's own copy, so it must point
            // at the same list the new adapter is given below.
            mTweets = result;

            mTweetAdapter = new TweetAdapter(GrtTwitterFeedActivity.this, R.layout.tweet, mTweets);
            mTwitterListView.setAdapter(mTweetAdapter);
        }
    }

    class TweetAdapter extends ArrayAdapter<Status> {

        Context mContext;

        public TweetAdapter(Context context, int textViewResourceId,
                List<Status> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TweetHolder holder;
            // Builds the row view and its holder only when no recycled view is passed. Recycled
            // rows reuse the holder stored in their tag, which skips the findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.tweet, null);
                holder = new TweetHolder();
                holder.tweetTextTextView = (TextView) convertView
                        .findViewById(R.id.tweet_description);
                holder.tweetCreatedAtTextView = (TextView) convertView
                        .findViewById(R.id.tweet_created_at);

                convertView.setTag(holder);

            } else
                holder = (TweetHolder) convertView.getTag();
            // Position indexes into the outer mTweets. This matches the adapter's count only while
            // both refer to the same list.
            String tweet = mTweets.get(position).getText();
            Date createdAtDate = mTweets.get(position).getCreatedAt();

            holder.tweetTextTextView.setText(tweet);

            // Links use the captured name or tag rather than the whole match
            Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {

                @Override
                public String transformUrl(
                        java.util.regex.Matcher regexMatcher, String url) {
                    return regexMatcher.group(1);
                }
            };

            // Plain URLs and other standard patterns are linked first. The two custom passes that
            // follow add mention and hashtag links on top.
            Linkify.addLinks(holder.tweetTextTextView, Linkify.ALL);
            Linkify.addLinks(holder.tweetTextTextView,
                    atMentionPattern, atMentionScheme,
                    null, transformFilter);
            Linkify.addLinks(holder.tweetTextTextView,
                    hashTagPattern, hashTagScheme,
                    null, transformFilter);

            holder.tweetCreatedAtTextView
                    .setText(dateFormat.format(createdAtDate));

            return convertView;
        }
    }

    /**
     * Caches a row's two TextViews in the row view's tag.
     */
    static class TweetHolder {
        TextView tweetTextTextView;
        TextView tweetCreatedAtTextView;

    }

    private View mProgressBar;
    private ViewGroup mDecorView;

    private View getProgressBar() {
        // Inflated once and reused on later fetches; null means the overlay has never been shown.
        if (mProgressBar == null) {
            mProgressBar = LayoutInflater.from(this).inflate(R.layout.progress_bar, null);
        }
        return mProgressBar;
    }

    private void showProgressBar() {
        // Adding to the window's decor view lays the overlay over the whole screen, not just the
        // list.
        mDecorView.addView(getProgressBar());
    }

    private void dismissProgressBar() {
        // Skips removal when the overlay was never created.
        if (mProgressBar != null) {
            mDecorView.removeView(mProgressBar);
        }
    }
}
