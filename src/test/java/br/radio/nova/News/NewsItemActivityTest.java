package br.radio.nova.News;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.widget.LinearLayout;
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
import org.robolectric.android.controller.ActivityController;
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

    static NewsItem item(String title, String link, String image, String urls) {
        return new NewsItem(title, link, "c-" + title, "12/05\r\n2026", "10:30", image,
                "Short", "Desc", "Content", urls);
    }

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
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.titleTxt)).getText().toString())) return page;
        }
        throw new AssertionError("no page " + title);
    }

    static WebView webView(View page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_lnr)).getChildAt(0);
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
        assertEquals(View.GONE, page.findViewById(R.id.item_image).getVisibility());
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(webView(page)).getLastLoadDataWithBaseURL();
        assertEquals("http://news.test/", html.baseUrl);
        assertTrue(html.data, html.data.contains("<body>Short<br/>Desc<br/><br/>Content</body>"));
    }
}
