/*
 * Stores the application context and two sans-serif typefaces, light and bold, in static fields
 * during onCreate, so code with no Context of its own, such as InternetAvailability, can reach
 * them; all three are null before that.
 */
package br.radio.nova;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

/**
 * The application: holds its context and the typefaces of dates and titles.
 */
public class App extends Application {

    private static Context context;
    public static Typeface font_light;
    public static Typeface font_bold;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        font_light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        font_bold = Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Context getContext() {
        return context;
    }
}
