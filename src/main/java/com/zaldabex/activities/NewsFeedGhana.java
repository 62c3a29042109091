package com.zaldabex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.adapters.MyFeedAdapter;
import com.zaldabex.model.FeedModel;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The news feed of the patient's country, in the BottomViewActivity container. The RSS address
 * comes from the config that SplashActivity stored: India for "IN", Ghana for "GH", the USA
 * otherwise. Each RSS item becomes one FeedModel; tapping a title opens it in FeedDetailsActivity.
 */
public class NewsFeedGhana extends BottomViewActivity implements VolleyInterface, MyFeedAdapter.ItemClickListener {
    private Activity mActivity;
    private AppPreferences mPrefs;
    private RecyclerView newsFeedList;
    private TextView tv_no_data;
    MyFeedAdapter adapter;
    ArrayList<FeedModel> arrayList = new ArrayList<>();

    /** The RSS pubDate form (RFC 822), e.g. "Tue, 10 Jun 2025 14:05:00 +0100". */
    private static final String RSS_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_news_feed, null, false);
        // Index 0 places this content ahead of any views already in mainview.
        mainview.addView(contentView, 0);
        mActivity = NewsFeedGhana.this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("News Feed");
        }
        mPrefs = new AppPreferences(mActivity);
        tv_no_data = findViewById(R.id.tv_no_data);
        newsFeedList = findViewById(R.id.newsFeedList);
        newsFeedList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        adapter = new MyFeedAdapter(mActivity, arrayList);
        adapter.setClickListener(this);
        newsFeedList.setAdapter(adapter);
        loaddata();
    }

    /** The stored RSS address for the patient's country. */
    private String getFeedUrl() {
        PatientDTO config = mPrefs.getPatientConfig();
        String country = mPrefs.getCountryStatus();
        if (country.equals("IN")) {
            return config.INDIA_RSS_URL;
        } else if (country.equals("GH")) {
            return config.GHANA_RSS_URL;
        }
        return config.USA_RSS_URL;
    }

    private void loaddata() {
        String url = getFeedUrl();
        if (url == null || url.trim().isEmpty()) {
            showList();
        } else if (Utils.isOnline(mActivity)) {
            new VolleyPostRequest(this, mActivity).makeGETRequest(url.trim(), new JSONObject(), mActivity);
            Utils.showProgressDialog(mActivity);
        } else {
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            showList();
        }
    }

    /** The reply is the RSS document itself. */
    @Override
    public void notifySuccess(String response) {
        arrayList.clear();
        try {
            arrayList.addAll(parseFeed(response));
        } catch (XmlPullParserException | IOException e) {
            // A body that is not RSS shows the empty list, with whatever items came before the
            // fault dropped as well.
            arrayList.clear();
            e.printStackTrace();
        }
        showList();
    }

    @Override
    public void notifyError(String error) {
        Utils.showMessageDialog(mActivity, error);
        showList();
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        tv_no_data.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads every &lt;item&gt; of the feed: title, link, pubDate and description, and an image from
     * &lt;enclosure url&gt; (when its type is absent or an image) or &lt;media:content url&gt;,
     * the first one found. Elements outside items, such as the channel's own title, are skipped.
     */
    private ArrayList<FeedModel> parseFeed(String xml) throws XmlPullParserException, IOException {
        ArrayList<FeedModel> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // Namespaces stay unprocessed, so a media element reads as "media:content".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        FeedModel item = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    item = new FeedModel();
                } else if (item != null) {
                    switch (name) {
                        case "title":
                            item.setTitle(readText(parser));
                            break;
                        case "link":
                            item.setLinktxt(readText(parser));
                            break;
                        case "pubDate":
                            item.setFeeddate(formatDate(readText(parser)));
                            break;
                        case "description":
                            item.setDetailscontent(readText(parser));
                            break;
                        case "enclosure":
                            String type = parser.getAttributeValue(null, "type");
                            if (item.getImgurl() == null && (type == null || type.startsWith("image"))) {
                                item.setImgurl(parser.getAttributeValue(null, "url"));
                            }
                            break;
                        case "media:content":
                            if (item.getImgurl() == null) {
                                item.setImgurl(parser.getAttributeValue(null, "url"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                items.add(item);
                item = null;
            }
            event = parser.next();
        }
        return items;
    }

    /**
     * The trimmed text of the current element, CDATA included; the text of any element nested in
     * it is joined in. Leaves the parser on the element's end tag.
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unclosed element");
            }
        }
        return text.toString().trim();
    }

    /** Shows an RSS date in the country's date and time format; any other text is kept as given. */
    private String formatDate(String pubDate) {
        try {
            return Utils.getDateTimeFormat(mPrefs.getCountryStatus())
                    .format(new SimpleDateFormat(RSS_DATE_PATTERN, Locale.US).parse(pubDate));
        } catch (ParseException e) {
            return pubDate;
        }
    }

    @Override
    public void onItemClick(View view, int position, String link) {
        // FeedDetailsActivity needs an address; an item without a link opens nothing.
        if (link == null || link.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mActivity, FeedDetailsActivity.class);
        intent.putExtra("linkurl", link);
        startActivity(intent);
    }
}
