/*
 * Checks the share button. An item with a link shares the link itself; one without a link shares
 * the app name and a store link shortened through TinyUrl; enableshare "no" hides the button.
 * TinyUrl.api is pointed at a local TinyUrlServer, and it is restored after each test together
 * with enableshare, because both are static.
 */
package br.radio.nova.News;

import static br.radio.nova.News.NewsItemActivityTest.item;
import static br.radio.nova.News.NewsItemActivityTest.page;
import static br.radio.nova.News.NewsItemActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import br.radio.nova.AppService;
import br.radio.nova.R;
import br.radio.nova.widgets.TinyUrl;
import tinyurl.TinyUrlServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private TinyUrlServer server;
    private final String api = TinyUrl.api;

    @After
    public void restore() {
        if (server != null) server.stop();
        TinyUrl.api = api;
        AppService.enableshare = "yes";
    }

    /** The text that a click on the share button sends through the chooser. */
    static String share(NewsItemActivity activity, String title) throws InterruptedException {
        page(activity, title).findViewById(R.id.shareBtn).performClick();
        // The chooser may start some time after the click, so it is polled up to 200 times, 25 ms
        // apart, about 5 seconds in all.
        for (int i = 0; i < 200; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            if (chooser != null) {
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The chooser wraps the real ACTION_SEND intent as EXTRA_INTENT, and that intent's
                // EXTRA_TEXT is the shared text.
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                return send.getStringExtra(Intent.EXTRA_TEXT);
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing shared");
    }

    @Test
    public void sharesTheLinkOrTheAppWithAShortStoreLink() throws Exception {
        server = new TinyUrlServer();
        TinyUrl.api = server.api();
        NewsItemActivity activity = start("no", null, item("One", "http://news.test/a/1", null, null),
                item("Two", "", null, null));
        assertEquals("http://news.test/a/1", share(activity, "One"));

        String text = share(activity, "Two");
        String prefix = AppService.applicationname + "\nGoogle Play: ";
        assertTrue(text, text.startsWith(prefix + "http://127.0.0.1:"));
        HttpURLConnection conn = (HttpURLConnection) new URL(text.substring(prefix.length())).openConnection();
        // Redirects are not followed, so the 301 status and its Location, the Play Store page of
        // br.radio.nova, can be checked.
        conn.setInstanceFollowRedirects(false);
        assertEquals(301, conn.getResponseCode());
        assertEquals("https://play.google.com/store/apps/details?id=br.radio.nova", conn.getHeaderField("Location"));
    }

    @Test
    public void shareOffHidesTheButton() {
        AppService.enableshare = "no";
        NewsItemActivity activity = start("no", null, item("One", "http://news.test/a/1", null, null));
        assertEquals(View.GONE, page(activity, "One").findViewById(R.id.shareBtn).getVisibility());
    }

    @Test
    public void unreachableServiceGivesTheUrlBack() throws Exception {
        server = new TinyUrlServer();
        TinyUrl.api = server.api();
        // Stopping the server before the call leaves nothing listening at that port, so the
        // connection fails and getTinyUrl falls back to the original link.
        server.stop();
        server = null;
        assertEquals("http://news.test/a/1", TinyUrl.getTinyUrl("http://news.test/a/1"));
    }
}
