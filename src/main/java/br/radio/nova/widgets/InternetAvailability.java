/*
 * Asks ConnectivityManager, through App's stored context, whether there is an active network and
 * whether it is connected; having no active network gives false.
 */
package br.radio.nova.widgets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.radio.nova.App;

public class InternetAvailability {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
