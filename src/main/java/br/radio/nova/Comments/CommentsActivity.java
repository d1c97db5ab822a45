/*
 * Builds a small HTML page that sets the Disqus config from the intent's link, item_id and title,
 * then loads the embed script of the shortname's site. The page is shown full screen in a WebView
 * with JavaScript and DOM storage turned on.
 */
package br.radio.nova.Comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Shows the Disqus comment thread of one item, from the extras item_id, title, link and shortname.
 */
public class CommentsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        String title = intent.getStringExtra("title");
        setTitle(title);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);

        // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal, so a
        // title with quotes cannot end the string early; a null value becomes an empty literal.
        String html = "<html><body><div id='disqus_thread'></div><script>"
                + "var disqus_config = function () {"
                + " this.page.url = " + JSONObject.quote(link) + ";"
                + " this.page.identifier = " + JSONObject.quote(intent.getStringExtra("item_id")) + ";"
                + " this.page.title = " + JSONObject.quote(title) + "; };"
                + "(function () { var d = document, s = d.createElement('script');"
                + " s.src = 'https://" + intent.getStringExtra("shortname") + ".disqus.com/embed.js';"
                + " s.setAttribute('data-timestamp', +new Date()); (d.head || d.body).appendChild(s); })();"
                + "</script></body></html>";
        // The item link serves as the base URL, so the page runs under that address instead of a
        // blank one; the tests check it as baseUrl.
        webView.loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
    }
}
