/*
 * Robolectric tests of the Twitter feed screen, each pointing twitter4j at a local address through
 * the twitter4j.restBaseURL system property before the main menu opens the screen. The first test
 * runs a TwitterApiServer on a free port and posts to it; stopTwitter shuts that server down after
 * each test and does nothing when none was started. progress finds the overlay the screen lays
 * over its window while a fetch runs, and links reads the URL spans of a tweet's description, so
 * tests can watch a fetch start, finish or fail.
 */
package com.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevia.twitter.GrtTwitterFeedActivity;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import twitterapi.TwitterApiServer;

public class TwitterFeedTest extends AndroidHost {
    private TwitterApiServer twitter;

    @After
    public void stopTwitter() {
        if (twitter != null) {
            twitter.stop();
        }
    }

    @Test
    public void feedListsTheAccountsStatusesNewestFirstWithLinksAndDates() throws Exception {
        // Port 0 lets the server take a free port, read back with getPort. Two statuses go to
        // GRT_ROW and one to another account, so a list of exactly two shows that the feed keeps
        // only GRT_ROW's.
        twitter = new TwitterApiServer(0, "GRT_ROW");
        twitter.post("GRT_ROW", "Route 7 detour, see http://example.com/detour");
        twitter.post("GRT_ROW", "Thanks @cityhall for the new shelter #route12");
        twitter.post("someone_else", "Not in this feed");
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + twitter.getPort() + "/1.1/");
        click(main, R.id.twitter);
        GrtTwitterFeedActivity feed;
        synchronized (twitter) {
            // The replacement answers only after this block, so the fetch is still running here.
            feed = open(main, GrtTwitterFeedActivity.class);
            assertEquals(1, progress(feed).size());
        }
        ListView tweets = (ListView) feed.findViewById(R.id.twitterlistview);
        // The fetch runs apart from the test thread, so the test polls until both statuses are
        // listed; by then the progress overlay must be gone.
        waitFor(() -> tweets.getCount() == 2);
        assertTrue(progress(feed).isEmpty());

        // Row 0 is the last status posted, so newest comes first; a mention links to the account's
        // page and a hashtag to a search with the # encoded as %23.
        View newest = tweets.getAdapter().getView(0, null, tweets);
        assertEquals("[http://twitter.com/cityhall, http://twitter.com/search?q=%23route12]",
                links(newest));
        assertEquals("[http://example.com/detour]", links(tweets.getAdapter().getView(1, null, tweets)));
        // The date reads as weekday name, two-digit day, month name, four-digit year and a 12-hour
        // time with AM or PM; the status was posted moments earlier, so it must begin with today's
        // date in the same form.
        assertTrue(text(newest, R.id.tweet_created_at).matches("\\w+day, \\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d [AP]M"));
        String today = new SimpleDateFormat("EEEE, dd MMM yyyy").format(new Date());
        assertTrue(text(newest, R.id.tweet_created_at).startsWith(today));
    }

    @Test
    public void anUnreachableServiceShowsAToastAndAnEmptyList() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once yields a port with no listener, so the
        // fetch fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + closedPort + "/1.1/");
        click(main, R.id.twitter);
        GrtTwitterFeedActivity feed = open(main, GrtTwitterFeedActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to fetch tweets. Please check your internet connection.",
                ShadowToast.getTextOfLatestToast());
        // The failure path must also remove the progress overlay and leave the list empty.
        waitFor(() -> progress(feed).isEmpty());
        assertEquals(0, ((ListView) feed.findViewById(R.id.twitterlistview)).getCount());
    }

    @Test
    public void profileButtonOpensTheAccountInTheBrowser() {
        // This test never waits for the fetch: the button label and the profile URL come from the
        // account name alone.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:9/1.1/");
        click(main, R.id.twitter);
        GrtTwitterFeedActivity feed = open(main, GrtTwitterFeedActivity.class);
        assertEquals("@GRT_ROW", text(feed, R.id.twitter_button));
        click(feed, R.id.twitter_button);
        Intent browser = nextIntent(feed);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://twitter.com/GRT_ROW", browser.getDataString());
    }

    /** The progress views laid over the whole window. */
    private static List<View> progress(GrtTwitterFeedActivity feed) {
        // Only direct children of the decor view whose first child is a ProgressBar count, which
        // gives one while a fetch runs and none after it.
        ViewGroup decor = (ViewGroup) feed.getWindow().getDecorView();
        List<View> found = new ArrayList<View>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof ProgressBar) {
                found.add(child);
            }
        }
        return found;
    }

    private static String links(View tweet) {
        List<String> urls = new ArrayList<String>();
        // The cast to Spanned requires the description to carry spans; URLs come out in the order
        // getSpans returns them, which the expected strings above rely on.
        Spanned text = (Spanned) ((TextView) tweet.findViewById(R.id.tweet_description)).getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        return urls.toString();
    }
}
