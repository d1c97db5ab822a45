/*
 * Opens the intent's url under the MenuActivity toolbar by placing a WebViewFragment in
 * R.id.container.
 */
package br.radio.nova.WebView;

import android.os.Bundle;

import br.radio.nova.MenuActivity;
import br.radio.nova.R;

/**
 * Shows the web page of the intent's "url" and "name".
 */
public class WebViewActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // again would stack a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebViewFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("name")))
                    .commit();
        }
    }
}
