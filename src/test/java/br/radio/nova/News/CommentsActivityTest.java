/*
 * Checks with Robolectric that a news page's comments button starts CommentsActivity with the
 * item's thread data, and that this activity builds the Disqus page from those extras. It also
 * checks that comments set to "no" hide the button. The news screen is started, and pages are
 * found by title, with the helpers of NewsItemActivityTest.
 */
package br.radio.nova.News;

import static br.radio.nova.News.NewsItemActivityTest.item;
import static br.radio.nova.News.NewsItemActivityTest.page;
import static br.radio.nova.News.NewsItemActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import br.radio.nova.Comments.CommentsActivity;
import br.radio.nova.R;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @Test
    public void commentsButtonOpensTheItemsThread() {
        // start passes "disqus" as enablecomments and "novasite" as the shortname; item builds the
        // comments id "c-One" from the title.
        NewsItemActivity activity = start("disqus", "novasite", item("One", "http://news.test/a/1", null, null));
        View button = page(activity, "One").findViewById(R.id.commentsBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c-One", intent.getStringExtra("item_id"));
        assertEquals("One", intent.getStringExtra("title"));
        assertEquals("http://news.test/a/1", intent.getStringExtra("link"));
        assertEquals("disqus", intent.getStringExtra("type"));
        assertEquals("novasite", intent.getStringExtra("shortname"));

        // Building the activity from the captured intent sends the same extras through onCreate
        // that a real start would.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        assertEquals("One", comments.getTitle().toString());
        ViewGroup content = comments.findViewById(android.R.id.content);
        // The WebView is the only child of the content view, because CommentsActivity sets it
        // directly as its content.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertEquals("http://news.test/a/1", page.baseUrl);
        assertTrue(page.data.contains("https://novasite.disqus.com/embed.js"));
        assertTrue(page.data.contains("this.page.url = " + JSONObject.quote("http://news.test/a/1")));
        // The id and title hold no special characters, so their quoted form is just the value in
        // double quotes.
        assertTrue(page.data.contains("this.page.identifier = \"c-One\""));
        assertTrue(page.data.contains("this.page.title = \"One\""));
    }

    @Test
    public void commentsOffHidesTheButton() {
        NewsItemActivity activity = start("no", "novasite", item("One", "http://news.test/a/1", null, null));
        assertEquals(View.GONE, page(activity, "One").findViewById(R.id.commentsBtn).getVisibility());
    }
}
