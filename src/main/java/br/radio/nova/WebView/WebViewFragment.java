/*
 * Shows one web page inside a WebView, with the link and toolbar title passed in through the
 * fragment arguments. newInstance stores both values, onCreate reads them back, and onCreateView
 * sets the title, configures the WebView and swipe-to-refresh, then calls showWebView. showWebView
 * loads the link, or about:blank when offline or when no link was given, and installs the touch,
 * chrome, navigation and key listeners. The WebViewClient keeps http and https pages inside the
 * WebView and sends other schemes to outside apps, and it skips a repeat of the same external URI
 * within 2.5 seconds. The progress wheel spins while a page loads and is hidden when a page
 * finishes and in every lifecycle callback shown here.
 */
package br.radio.nova.WebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.radio.nova.App;
import br.radio.nova.AppService;
import br.radio.nova.MenuActivity;
import br.radio.nova.R;
import br.radio.nova.widgets.InternetAvailability;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.URISyntaxException;

public class WebViewFragment extends Fragment {
    //Parâmetros para onCreate
    private static final String RESPONSEURL = "link";
    /**
     * These keys are shared by newInstance and onCreate; changing one of them without the other
     * leaves the fields null.
     */
    private static final String RESPONSENAME = "name";

    /**
     * Used as the log tag in onPageStarted.
     */
    static String TAG = "App";
    /**
     * Assigned in onCreateView and null-checked before each runOnUiThread call, because
     * getActivity can return null.
     */
    Activity activity;
    /**
     * Stays null if no arguments were set, in which case showWebView falls back to about:blank.
     */
    private String urlParam;
    private String nameParam;
    /**
     * Set to true on every page start and never cleared in this class, so after the first load
     * onPageFinished always hides the wheel.
     */
    private boolean isRedirected = false;

    View view;

    ProgressWheel wheel;
    WebView webView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Keeps the link and name in the arguments Bundle so the framework can restore them if it
     * recreates the fragment; onCreate reads them back.
     */
    public static WebViewFragment newInstance(final String link, final String name) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSEURL, link);
        args.putString(RESPONSENAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor; both fields
        // then stay null.
        if (getArguments() != null) {
            urlParam = getArguments().getString(RESPONSEURL);
            nameParam = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_webview, container, false);
        activity = getActivity();

        // The toolbar title changes only for a non-empty name; otherwise the current title is left
        // as it is.
        if (nameParam != null && nameParam.length() > 0) {
            MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);
            MenuActivity.hideFavoriteIcon(false);
        }

        wheel = view.findViewById(R.id.progress_wheel);
        wheel.spin();
        wheel.setBackgroundColor(Color.BLUE);

        //Configura webview para habilitar javascript
        webView = view.findViewById(R.id.webView);
        // JavaScript and DOM storage are needed by pages that use scripts or localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        //Habilitar zoom
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_3);

        // A pull-to-refresh calls showWebView again, which reloads the URL and installs all the
        // listeners again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showWebView();
            }
        });

        showWebView();
        return view;
    }

    /**
     * Works out which URL to load, shows the wheel, loads the page and attaches the listeners; it
     * is called from onCreateView and from each refresh.
     */
    private void showWebView(){

        String url_link = "about:blank";

        // Refresh is enabled only when offline or when there is no URL, so the user can pull to
        // retry; while a real page is shown it is disabled, so pull-down gestures reach the page.
        if (!InternetAvailability.isNetworkAvailable()) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            url_link = urlParam;
            swipeRefreshLayout.setEnabled(false);
        }

        // Covers being online without a link: for example, with urlParam null, about:blank is
        // loaded and refresh is enabled.
        if (url_link == null) {
            swipeRefreshLayout.setEnabled(true);
            url_link = "about:blank";
        }

        // The wheel is shown only when a real load is expected; onPageFinished hides it again.
        if (InternetAvailability.isNetworkAvailable() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    wheel.setVisibility(View.VISIBLE);
                    wheel.spin();
                }
            });
        }

        //Carrega o link na WEBVIEW
        webView.loadUrl(url_link);

        //Corrige problema de swipe do gesto na webview
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On down and move, ancestors such as the SwipeRefreshLayout are told not to take
                // over the gesture, so scrolling stays in the page; on up and cancel they may
                // intercept again.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        requestDisallowInterceptForAllParents(view, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        requestDisallowInterceptForAllParents(view, false);
                    default:
                        break;
                }
                // Returning false lets the WebView still handle every touch event itself.
                return false;
            }
        });

        // Captured once for the chrome client; only getDefaultVideoPoster checks it for null.
        final Activity mainActivity = getActivity();

        //Definindo ChromeClient customizado
        webView.setWebChromeClient(new WebChromeClient() {
            // These fields hold the fullscreen video view and the UI state to restore when it is
            // hidden.
            protected FrameLayout mFullscreenContainer;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @SuppressWarnings("deprecation")
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a local drawable as the poster shown before an HTML video starts
                // playing.
                if (mainActivity == null)
                    return null;
                return BitmapFactory.decodeResource(mainActivity.getApplicationContext().getResources(), R.drawable.video_poster);
            }

            // Removes the fullscreen view from the decor view, restores the UI flags and
            // orientation saved in onShowCustomView, then tells the WebView that the custom view
            // is gone.
            @Override
            public void onHideCustomView() {
                ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(mCustomView);
                mCustomView = null;
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                mainActivity.setRequestedOrientation(mOriginalOrientation);
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while a view is already up hides the current one and does
                // not show the new one.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }

                view.setBackgroundColor(Color.BLACK);

                mCustomView = view;
                // The current UI flags and orientation are saved before they are changed so
                // onHideCustomView can restore them.
                mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                mOriginalOrientation = mainActivity.getRequestedOrientation();
                mCustomViewCallback = callback;

                ((FrameLayout) mainActivity.getWindow().getDecorView()).addView(mCustomView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Immersive flags hide the status and navigation bars and lay the video out under
                // them.
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });

        //Definindo WebViewClient customizado
        webView.setWebViewClient(new WebViewClient(){

            // Window in milliseconds within which opening the same external URI a second time is
            // skipped.
            private static final long EXTERNAL_URI_THROTTLE_MS = 2500;
            private String lastExternalUri;
            private long lastExternalUriTs;

            // Older platform versions call this String overload; both overloads go to handleUri,
            // where true means the load was handled here and the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(view, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(view, request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isRedirected = true;
                Log.e(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The UI update is posted to the activity so the wheel changes on the main thread.
                if (isRedirected && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (wheel != null) {
                                wheel.setProgress(1);
                                wheel.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }

            // Decides by URI scheme: false lets the WebView load the URL, and true means it was
            // handed off or dropped.
            private boolean handleUri(WebView view, Uri uriparam) {

                String scheme = uriparam.getScheme();

                // A URI without a scheme is left to the WebView to resolve.
                if (scheme == null) {
                    return false;
                }

                switch (scheme) {
                    case "http":
                    case "https":
                        // Accept normal web links inside WebView.
                        return false;

                    // intent: URIs go through openExternalUri, which can use a
                    // browser_fallback_url.
                    case "intent":
                        return openExternalUri(view, uriparam);

                    // mailto and tel open the mail or dialer app; a missing app is only logged,
                    // and the page is reloaded in both cases.
                    case "mailto":
                        try {
                            view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, uriparam));
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        view.reload();
                        return true;

                    case "tel":
                        try {
                            view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, uriparam));
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        view.reload();
                        return true;

                    case "market":
                        // Try fetching a market: URI.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uriparam);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            view.getContext().startActivity(intent);
                            return true;
                        } catch (android.content.ActivityNotFoundException e) {
                            // Market app is not available, so request a plain HTTP link.
                            view.loadUrl("http://play.google.com/store/apps/" + uriparam.getHost() + "?" + uriparam.getQuery());
                            return true;
                        }

                    // The URI is parsed as an intent and started only if some activity can resolve
                    // it; the method returns true either way, so the WebView never tries to load
                    // it.
                    case "whatsapp":
                    case "fb":
                        try {
                            Intent intent = Intent.parseUri(uriparam.toString(),
                                    Intent.URI_INTENT_SCHEME);
                            // Web content must not target specific components of this app
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);

                            PackageManager packageManager = App.getContext().getPackageManager();
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent);
                            }

                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return true;

                    // Any other scheme is treated as a deep link for another app.
                    default:
                        return openExternalUri(view, uriparam);

                }
            }

            // First tries a plain ACTION_VIEW intent, then for intent: URIs the parsed intent or
            // its browser_fallback_url, and last a params_url query value loaded in the WebView;
            // it always returns true.
            private boolean openExternalUri(WebView view, Uri uri) {
                try {
                    // The same URI seen again within the throttle window is reported as handled
                    // without launching anything.
                    if (shouldThrottleExternalUri(uri.toString())) {
                        return true;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Web content may open only activities that accept browsable links
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The intent is started only when an activity resolves it, and the URI is
                    // recorded first so a quick repeat is throttled.
                    if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        markExternalUri(uri.toString());
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (android.content.ActivityNotFoundException ignored) {
                    // Ignored and handled below through intent parsing.
                }

                // Second attempt, only for intent: URIs, which need Intent.parseUri to read their
                // extras and target.
                try {
                    if ("intent".equalsIgnoreCase(uri.getScheme())) {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        // Web content must not target specific components of this app
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // An http or https fallback URL is loaded in the WebView before any app is
                        // tried for the parsed intent.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null
                                && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))
                                && loadFallbackInWebViewIfNeeded(view, fallbackUrl)) {
                            return true;
                        }

                        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                            if (shouldThrottleExternalUri(uri.toString())) {
                                return true;
                            }
                            markExternalUri(uri.toString());
                            view.getContext().startActivity(intent);
                            return true;
                        }
                    }
                } catch (URISyntaxException | android.content.ActivityNotFoundException ignored) {
                    // Ignored: best effort only.
                }

                // Last fallback: an http or https params_url query parameter is loaded in the
                // WebView when present.
                String fallbackHttpUrl = uri.getQueryParameter("params_url");
                if (fallbackHttpUrl != null
                        && (fallbackHttpUrl.startsWith("http://") || fallbackHttpUrl.startsWith("https://"))) {
                    loadFallbackInWebViewIfNeeded(view, fallbackHttpUrl);
                }

                // Never propagate ERR_UNKNOWN_URL_SCHEME to UI.
                return true;
            }

            // Returns true without reloading if the WebView already shows the same host and path,
            // so a fallback does not reload the same page again and again.
            private boolean loadFallbackInWebViewIfNeeded(WebView view, String fallbackUrl) {
                if (isSameNavigationTarget(view.getUrl(), fallbackUrl)) {
                    return true;
                }

                try {
                    view.loadUrl(fallbackUrl);
                    return true;
                } catch (Throwable ignored) {
                    return false;
                }
            }

            // Example: the same URI at 1000 ms and again at 3000 ms gives 2000 < 2500, so it is
            // throttled; at 4000 ms the gap is 3000, so it opens. A different URI is never
            // throttled.
            private boolean shouldThrottleExternalUri(String uri) {
                long now = SystemClock.elapsedRealtime();
                return uri.equals(lastExternalUri) && (now - lastExternalUriTs) < EXTERNAL_URI_THROTTLE_MS;
            }

            // Uses elapsedRealtime, which keeps counting during sleep and is not affected by
            // wall-clock changes.
            private void markExternalUri(String uri) {
                lastExternalUri = uri;
                lastExternalUriTs = SystemClock.elapsedRealtime();
            }

            private boolean isSameNavigationTarget(String currentUrl, String targetUrl) {
                if (currentUrl == null || targetUrl == null) {
                    return false;
                }
                if (currentUrl.equals(targetUrl)) {
                    return true;
                }

                try {
                    Uri current = Uri.parse(currentUrl);
                    Uri target = Uri.parse(targetUrl);

                    String currentHost = current.getHost();
                    String targetHost = target.getHost();
                    String currentPath = current.getPath();
                    String targetPath = target.getPath();

                    // A missing host on either side, for example about:blank, never counts as a
                    // match.
                    if (currentHost == null || targetHost == null || !currentHost.equalsIgnoreCase(targetHost)) {
                        return false;
                    }

                    return (currentPath == null && targetPath == null)
                            || (currentPath != null && currentPath.equals(targetPath));
                } catch (Throwable ignored) {
                    return false;
                }
            }


        });

        // Back goes to the previous page in the WebView history; with no history it returns false
        // so the activity handles Back.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press goes back just one page.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });

        // Stops any refresh animation once the load has started, whether it came from a pull or
        // not.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * In this and the following lifecycle callbacks the wheel is hidden, so a spinner left from an
     * unfinished load does not stay on screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView work such as timers and media while the fragment is not in the
        // foreground; onResume starts it again.
        webView.onPause();
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    //CORRIGE PROBLEMA COM POSICIONAMENTO DA ROLAGEM
    private void requestDisallowInterceptForAllParents(View view, boolean disallowIntercept) {
        // Walks every ancestor up to the root, not just the direct parent, so any scrolling
        // container on the way gets the disallow flag.
        ViewParent parent = view.getParent();
        while(parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            parent = parent.getParent();
        }
    }
}
