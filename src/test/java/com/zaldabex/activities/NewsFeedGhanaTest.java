package com.zaldabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.loginActivities.LoginViaMedicalIdTest;
import com.zaldabex.activities.navDrawer.OptionActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

public class NewsFeedGhanaTest extends AppHarness {

    /** Starts the app as far as the login screen, so that the splash screen stores the config. */
    private void startTheApp() {
        launch(SplashActivity.class);
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static RecyclerView feed(NewsFeedGhana screen) {
        RecyclerView list = screen.findViewById(R.id.newsFeedList);
        // The list must be laid out before findViewHolderForAdapterPosition can return bound rows.
        layOut(list);
        return list;
    }

    private static TextView title(RecyclerView list, int position) {
        // Throws a NullPointerException if the row at that position is not bound.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtcontent);
    }

    @Test
    public void theCountrysFeedIsListedAndATappedItemOpensItsPage() throws Exception {
        startTheApp();
        signIn();
        launch(OptionActivity.class).findViewById(R.id.newsfeed).performClick();
        NewsFeedGhana news = follow(NewsFeedGhana.class);

        // The feed arrives asynchronously, so the test waits for the adapter to fill.
        await(() -> news.<RecyclerView>findViewById(R.id.newsFeedList).getAdapter().getItemCount() > 0);
        RecyclerView list = feed(news);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Monsoon health tips", title(list, 0).getText().toString());
        assertEquals("New vaccination drive & camps", title(list, 1).getText().toString());
        // The pubDate "Tue, 10 Jun 2025 08:00:00 +0530", in India's date format and this machine's zone.
        String shown = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feeddate)).getText().toString();
        // The expected text goes through the same Utils format, so it matches whatever time zone
        // the machine runs in.
        assertEquals(Utils.getDateTimeFormat("IN").format(new Date(1749522600000L)), shown);
        assertEquals(View.GONE, news.findViewById(R.id.tv_no_data).getVisibility());

        title(list, 1).performClick();
        FeedDetailsActivity details = follow(FeedDetailsActivity.class);
        WebView page = details.findViewById(R.id.webview);
        assertEquals("https://news.example/in/vaccination", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void rowsScrolledAwayAndBackShowAndOpenTheirOwnItem() throws Exception {
        // Two copies of the second item with new titles and links make four rows, enough for rows
        // to leave the one-row window and be rebound.
        JSONArray items = server.store.list("newsFeed");
        for (String topic : new String[]{"heat", "water"}) {
            items.put(new JSONObject(items.getJSONObject(1).toString()).put("title", "Advice on " + topic)
                    .put("link", "https://news.example/in/" + topic));
        }
        startTheApp();
        signIn();
        NewsFeedGhana news = launch(NewsFeedGhana.class);
        RecyclerView list = news.findViewById(R.id.newsFeedList);
        await(() -> list.getAdapter().getItemCount() == 4);
        scrollDownUpAndDown(list);
        // After the down, up and down scroll, the last row must show the last item, not a stale
        // one from a reused holder.
        assertEquals("Advice on water", title(list, 3).getText().toString());
        title(list, 3).performClick();
        // The tapped row's link reaches the details screen as the "linkurl" extra.
        assertEquals("https://news.example/in/water", nextStarted().getStringExtra("linkurl"));
    }

    @Test
    public void inTheFirstSessionAfterALoginTheFeedThatTheAppFallsBackToIsListed() throws Exception {
        // Logs in through the login screen itself, rather than signIn, so the test covers the
        // first session after a real login.
        LoginViaMedicalIdTest.grantLoginPermissions();
        launch(SplashActivity.class);
        LoginViaMedicalIdTest.logInWithCode(server, "IN", "9876543210", 1990, 5, 14);
        launch(OptionActivity.class).findViewById(R.id.newsfeed).performClick();
        NewsFeedGhana news = follow(NewsFeedGhana.class);
        await(() -> news.<RecyclerView>findViewById(R.id.newsFeedList).getAdapter().getItemCount() > 0);
        assertEquals("Simple habits for better sleep", title(feed(news), 0).getText().toString());
    }

    @Test
    public void aPatientInGhanaGetsTheGhanaFeedAndAFeedThatCannotBeHadShowsTheErrorAndNoData() throws Exception {
        startTheApp();
        signIn();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Switching the stored country to "GH" selects the Ghana feed for the next launch.
        prefs.setCountryStatus("GH");
        NewsFeedGhana news = launch(NewsFeedGhana.class);
        await(() -> news.<RecyclerView>findViewById(R.id.newsFeedList).getAdapter().getItemCount() > 0);
        RecyclerView list = feed(news);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Malaria season advice", title(list, 0).getText().toString());

        // The config is changed before the splash screen runs again, so the app stores the new US
        // feed URL that the server does not have.
        server.store.data.getJSONObject("config").put("USA_RSS_URL", "https://feeds.example/news/none.xml");
        startTheApp();
        prefs.setCountryStatus("US");
        NewsFeedGhana none = launch(NewsFeedGhana.class);
        await(() -> none.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        // The message has the form VolleyPostRequest.errorMessage gives an HTTP error reply.
        assertEquals("Server error 404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, none.<RecyclerView>findViewById(R.id.newsFeedList).getAdapter().getItemCount());
    }
}
