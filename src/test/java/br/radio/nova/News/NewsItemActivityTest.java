/*
 * Runs NewsItemActivity under Robolectric with small NewsItem lists and checks each page: its
 * date, time, image and HTML body, the saved font size, the link buttons from AppService.urlsList,
 * how links in the HTML are routed, and full-screen video. The static helpers item, start, page
 * and webView are shared with CommentsActivityTest and ShareTest.
 */
package br.radio.nova.News;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;

import br.radio.nova.AppService;
import br.radio.nova.R;
import br.radio.nova.WebView.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsItemActivityTest {

    /**
     * Fills the fields the tests don't vary with fixed values; the comments id is "c-" + title,
     * and the date holds a CRLF to show that line breaks are dropped on display.
     */
    static NewsItem item(String title, String link, String image, String urls) {
        return new NewsItem(title, link, "c-" + title, "12/05\r\n2026", "10:30", image,
                "Short", "Desc", "Content", urls);
    }

    /**
     * Puts the items under "data" together with the two comments extras and runs the activity
     * through setup. Idling the main looper then lets work queued on the main thread run before
     * the test inspects the pages.
     */
    static NewsItemActivity start(String enablecomments, String shortname, NewsItem... items) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsItemActivity.class);
        ArrayList<NewsItem> data = new ArrayList<>();
        for (NewsItem i : items) data.add(i);
        intent.putExtra("data", data);
        intent.putExtra("enablecomments", enablecomments);
        intent.putExtra("disqusshortname", shortname);
        NewsItemActivity activity = Robolectric.buildActivity(NewsItemActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The page view of the item with that title. */
    static View page(NewsItemActivity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Only pages the ViewPager has created are its children, by default the current page and
        // its neighbours, so a title far from the start position is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.titleTxt)).getText().toString())) return page;
        }
        throw new AssertionError("no page " + title);
    }

    static WebView webView(View page) {
        // The first child of webview_lnr is the item's WebView, and any link buttons follow it.
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_lnr)).getChildAt(0);
    }

    @After
    public void resetSettings() {
        // urlsList and maintheme are static, so without this reset one test's buttons and theme
        // would carry into the next.
        AppService.urlsList.clear();
        AppService.maintheme = "light";
    }

    @Test
    public void showsOnePagePerItem() {
        NewsItemActivity activity = start("no", null, item("One", "http://news.test/a/1", null, null),
                item("Two", "http://news.test/a/2", "", null));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        View page = page(activity, "One");
        assertEquals("12/052026", ((TextView) page.findViewById(R.id.item_date)).getText().toString());
        assertEquals("10:30", ((TextView) page.findViewById(R.id.item_time)).getText().toString());
        // Item One has a null image, so its image view is gone.
        assertEquals(View.GONE, page.findViewById(R.id.item_image).getVisibility());
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(webView(page)).getLastLoadDataWithBaseURL();
        assertEquals("http://news.test/", html.baseUrl);
        // With rssdescription at its default "both", the body joins the short description, the
        // description and the encoded content with these breaks.
        assertTrue(html.data, html.data.contains("<body>Short<br/>Desc<br/><br/>Content</body>"));
    }

    @Test
    public void fontSizeIsSavedAndUsedByLaterPages() {
        View page = page(start("no", null, item("One", "", null, null)), "One");
        ((RadioGroup) page.findViewById(R.id.radioGroup)).check(R.id.id_app);
        // Checking id_app stores 2 as radio_position in the "prefs3ds" preferences and sets the
        // WebView's default font size to 22.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("prefs3ds", 0).getInt("radio_position", -1));
        assertEquals(22, webView(page).getSettings().getDefaultFontSize());

        // A new activity reads the saved position back, so its page starts with the same button
        // checked and the same size.
        View later = page(start("no", null, item("Two", "", null, null)), "Two");
        assertEquals(R.id.id_app, ((RadioGroup) later.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals(22, webView(later).getSettings().getDefaultFontSize());
    }

    static HashMap<String, String> button(String id, String weblink, String name, String openinapp, String image) {
        HashMap<String, String> b = new HashMap<>();
        b.put("online_id", id);
        b.put("weblink", weblink);
        b.put("name", name);
        b.put("openinapp", openinapp);
        b.put("image", image);
        return b;
    }

    @Test
    public void linkButtonsOpenInAppOrOutsideWhileOnline() {
        // The dark theme puts "_dark" before the icon's extension through AppService.splitIcon.
        AppService.maintheme = "dark";
        AppService.urlsList.add(button("1", "radio.test/live", "Live", "yes", "icons/live.png"));
        AppService.urlsList.add(button("2", "http://radio.test/site", "Site", "no", "icons/site.png"));
        AppService.urlsList.add(button("3", "http://radio.test/other", "Other", "no", "icons/other.png"));
        // urls "1,2" selects the first two buttons; button 3 is listed but not shown, so the
        // layout holds the WebView plus two buttons.
        NewsItemActivity activity = start("no", null, item("One", "", null, "1,2"));
        ViewGroup lnr = page(activity, "One").findViewById(R.id.webview_lnr);
        assertEquals(3, lnr.getChildCount());
        View inApp = lnr.getChildAt(1), outside = lnr.getChildAt(2);
        assertEquals("Live", ((TextView) inApp.findViewById(R.id.rd_title)).getText().toString());
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) inApp.findViewById(R.id.rd_icon))
                .startsWith("http://localhost/icons/live_dark.png"));

        inApp.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://radio.test/live", started.getStringExtra("url"));
        assertEquals("Live", started.getStringExtra("name"));

        // openinapp "no" sends the link to an ACTION_VIEW intent, outside the app.
        outside.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://radio.test/site", started.getDataString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, InternetAvailability reports offline, so the click starts
        // nothing and shows AppService.nointernet as a toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        outside.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(AppService.nointernet, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void htmlLinksOpenOutsideAndDial() {
        NewsItemActivity activity = start("no", null, item("One", "", null, null));
        WebView webView = webView(page(activity, "One"));
        // Returning true keeps the WebView from loading the URL itself; an http link goes to
        // ACTION_VIEW and a tel: link to ACTION_DIAL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.test/p"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://other.test/p", started.getDataString());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5551234"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
    }

    @Test
    public void videoGoesFullScreenWithPoster() {
        NewsItemActivity activity = start("no", null, item("One", "", null, null));
        WebChromeClient chrome = shadowOf(webView(page(activity, "One"))).getWebChromeClient();
        Bitmap poster = chrome.getDefaultVideoPoster();
        assertNotNull(poster);

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        View video = new View(activity);
        boolean[] hidden = {false};
        // onShowCustomView adds the video view to the activity's decor view; onHideCustomView
        // removes it and calls the callback passed in.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }
}
