package br.radio.nova;

import android.os.Bundle;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts the app's fragments in R.id.container under a toolbar with a favourite icon. The static
 * methods act on the MenuActivity on screen.
 */
public class MenuActivity extends FragmentActivity {

    static MenuActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.activity_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    public static void setTitleToolBar(String title, String subtitle) {
        Toolbar toolbar = current.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setSubtitle(subtitle);
    }

    public static void hideFavoriteIcon(boolean hide) {
        current.findViewById(R.id.favoriteIcon).setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
