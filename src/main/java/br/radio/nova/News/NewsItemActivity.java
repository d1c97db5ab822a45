package br.radio.nova.News;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import br.radio.nova.R;

/**
 * Pages through the intent's "data" news items, starting at "position".
 */
public class NewsItemActivity extends Activity {

    /** The news screen on display; its pages start activities and show full-screen video on it. */
    public static Activity activity;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_newsitem);

        Intent intent = getIntent();
        ArrayList<NewsItem> data = (ArrayList<NewsItem>) intent.getSerializableExtra("data");
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new NewsItemAdapter(this, data, intent.getStringExtra("src"),
                intent.getStringExtra("enablecomments"), intent.getStringExtra("disqusshortname")));
        pager.setCurrentItem(intent.getIntExtra("position", 0));
    }
}
