/*
 * Runs WebViewActivity under Robolectric. It checks that the intent's url loads below a toolbar
 * titled with the app name and the intent's name, and that an offline start loads about:blank and
 * lets pull-to-refresh retry. It also checks that the WebViewClient routes mailto, market, intent
 * and custom-scheme links, and that the back key steps back through the page's history.
 */
package br.radio.nova.WebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toolbar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import br.radio.nova.AppService;
import br.radio.nova.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    static final String URL = "http://site.test/page";

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static WebViewActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("name", "Schedule");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageUnderTheToolbar() {
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // After an online load swipe refresh is off; the offline test shows it enabled while the
        // page could not be loaded.
        assertFalse(activity.findViewById(R.id.swipeRefreshLayout).isEnabled());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(AppService.applicationname, toolbar.getTitle().toString());
        assertEquals("Schedule", toolbar.getSubtitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteIcon).getVisibility());

        // The wheel is made visible by hand, so the test can show that finishing the page hides it
        // as INVISIBLE, not GONE.
        View wheel = activity.findViewById(R.id.progress_wheel);
        wheel.setVisibility(View.VISIBLE);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        client.onPageFinished(webView, URL);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, wheel.getVisibility());
    }

    @Test
    public void offlineLoadsBlankAndRefreshRetries() {
        // Having no active network at start makes the activity load about:blank instead of the url
        // and turn swipe refresh on.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(swipe.isEnabled());

        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // SwipeRefreshLayout offers no getter for its listener, so the test reads the mListener
        // field and calls onRefresh directly.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void routesLinks() {
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Ordinary https links return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://site.test/other"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:radio@site.test"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:radio@site.test", started.getDataString());

        // checkActivities(true) makes startActivity throw when no activity matches. The market
        // link therefore finds no app, and the client loads the http Play Store page for the same
        // id in the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=br.radio.nova"));
        assertEquals("http://play.google.com/store/apps/details?id=br.radio.nova", shadowOf(webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Ffallback.test%2Fp;end"));
        assertEquals("https://fallback.test/p", shadowOf(webView).getLastLoadedUrl());

        String appLink = "novaapp://open/1";
        // Registers two apps: novaapp with a BROWSABLE filter, and novainternal with only DEFAULT.
        for (String scheme : new String[] {"novaapp", "novainternal"}) {
            ComponentName app = new ComponentName("app.test", "app.test." + scheme);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme(scheme);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (scheme.equals("novaapp"))
                filter.addCategory(Intent.CATEGORY_BROWSABLE);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, appLink));
        assertTrue(client.shouldOverrideUrlLoading(webView, appLink));
        assertEquals(appLink, shadowOf(activity).getNextStartedActivity().getDataString());
        // A page may not open an activity that is not browsable.
        assertTrue(client.shouldOverrideUrlLoading(webView, "novainternal://open/1"));
        // The call still returns true, so the WebView does not try the link itself either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInThePage() {
        WebView webView = start().findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory("http://site.test/1");
        shadowOf(webView).pushEntryToHistory("http://site.test/2");
        // The key listener sits in View's private mListenerInfo.mOnKeyListener and is read by
        // reflection, so the back key can be sent straight to it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // With two history entries, back returns true and calls goBack once.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
