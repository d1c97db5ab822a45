/*
 * Builds one swipeable page per NewsItem for a ViewPager. instantiateItem inflates the row layout,
 * colours it from AppService's static theme strings, loads the header image with Universal Image
 * Loader, renders the item's HTML in a new WebView inside webview_lnr, and adds link buttons for
 * the ids that match entries in AppService.urlsList. A JavaScript bridge (VideoTouchBridge) and an
 * injected page script tell the WebView's touch listener when a finger is on an iframe or video,
 * so ancestors are told not to intercept that gesture. Every page shares the font size through the
 * "radio_position" entry in the "prefs3ds" SharedPreferences. destroyItem removes the page and
 * destroys child 0 of its webview_lnr, taking it to be the page's WebView.
 */
package br.radio.nova.News;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import br.radio.nova.App;
import br.radio.nova.AppService;
import br.radio.nova.Comments.CommentsActivity;
import br.radio.nova.MenuActivity;
import br.radio.nova.R;
import br.radio.nova.WebView.WebViewActivity;
import br.radio.nova.widgets.InternetAvailability;
import br.radio.nova.widgets.TinyUrl;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import es.dmoral.toasty.Toasty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page objects this adapter returns are the inflated row views themselves, which is what
 * isViewFromObject's identity check relies on.
 */
public class NewsItemAdapter extends PagerAdapter {

    /**
     * Items backing the pages. Pager position N shows data.get(N), and getCount reports the list's
     * size.
     */
    private ArrayList<NewsItem> data;
    /**
     * Assigned on each instantiateItem call and reused later in that call to inflate link buttons,
     * so it is null until the first page is built.
     */
    LayoutInflater inflater;
    Activity activity;
    String src;
    /**
     * Comment mode sent to CommentsActivity as "type". Any non-null value other than "no" shows
     * the comments button, and the constructor forces "no" for program sources.
     */
    String enablecomments;
    /**
     * Sent unchanged to CommentsActivity under the "shortname" extra.
     */
    String disqusshortname;
    public ImageLoader imageLoader;
    /**
     * Used for the header image. The placeholder drawable (news or program) is set for loading, an
     * empty URI and failure, and nothing is cached in memory or on disk.
     */
    private DisplayImageOptions options;
    /**
     * Used for link-button icons: it has no placeholder and no caching.
     */
    private DisplayImageOptions options_icons;
    static String TAG = "App";

    /**
     * Initialises the shared ImageLoader singleton with the default configuration each time an
     * adapter is built. A src of exactly "program" switches to the program placeholder and
     * disables comments whatever value was passed in.
     */
    NewsItemAdapter(Activity activity,  ArrayList<NewsItem> data, String src, String enablecomments, String disqusshortname) {
        this.activity=activity;
        this.data=data;
        this.src=src;
        this.enablecomments =enablecomments;
        this.disqusshortname = disqusshortname;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        int p = R.drawable.no_news;
        // A null src, or any other value, keeps the news placeholder and the comment setting the
        // caller passed.
        if(src != null && src.equals("program") ) {
            p = R.drawable.no_program;
            this.enablecomments ="no";
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(p)
                .showImageForEmptyUri(p)
                .showImageOnFail(p)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        options_icons = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }


    @Override
    public int getCount() {
		return data.size();
    }

    /**
     * Builds the whole page synchronously: theming, header image, HTML body, link buttons,
     * font-size radios and share button. It then adds the view to container and returns that view
     * as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Fetched on every call rather than once in the constructor. The field keeps it so the
        // link-button loop further down can inflate with it.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is false because the finished view is added to container explicitly at the
		// end, after setup.
		View itemView = inflater.inflate(R.layout.newsitem_row, container, false);

        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known colour name. Any other AppService
        // string throws IllegalArgumentException here and in the later parseColor calls.
        itemView.setBackgroundColor(Color.parseColor(AppService.itembackgroundstrict));
        TextView titleTxt = itemView.findViewById(R.id.titleTxt);

        final NewsItem item = data.get(position);

        final ImageView item_image = itemView.findViewById(R.id.item_image);

        TextView date = itemView.findViewById(R.id.item_date);
        TextView time = itemView.findViewById(R.id.item_time);

        ImageView commentsBtn = itemView.findViewById(R.id.commentsBtn);

        LinearLayout header = itemView.findViewById(R.id.header);

        String maintheme =  AppService.maintheme;
        String mobileheadertheme =  AppService.mobileheadertheme;

        final RadioGroup rg = itemView.findViewById(R.id.radioGroup);
        final RadioButton rb_s = itemView.findViewById(R.id.id_a);
        final RadioButton rb_m = itemView.findViewById(R.id.id_ap);
        final RadioButton rb_l = itemView.findViewById(R.id.id_app);

        String mobileitemtheme =  AppService.mobileitemtheme;

        // Uses the dark palette unless mobileitemtheme is exactly "light", so null also gives
        // dark. This one colour tints the three size radios, their text and the three dividers.
        int color = R.color.dark_theme;
        if(mobileitemtheme != null && mobileitemtheme.equals("light"))
            color = R.color.light_theme;

        rb_s.setHighlightColor(ContextCompat.getColor(App.getContext(), color) );
        rb_m.setHighlightColor(ContextCompat.getColor(App.getContext(), color) );
        rb_l.setHighlightColor(ContextCompat.getColor(App.getContext(), color) );

        rb_s.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), color)));
        rb_m.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), color)));
        rb_l.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), color)));

        rb_s.setTextColor( ContextCompat.getColor(App.getContext(), color) );
        rb_m.setTextColor( ContextCompat.getColor(App.getContext(), color) );
        rb_l.setTextColor( ContextCompat.getColor(App.getContext(), color) );

        View divider = itemView.findViewById(R.id.divider);
        View divider2 = itemView.findViewById(R.id.divider_2);
        View divider3 = itemView.findViewById(R.id.divider_3);

        divider.setBackgroundColor(ContextCompat.getColor(App.getContext(), color));
        divider2.setBackgroundColor(ContextCompat.getColor(App.getContext(), color));
        divider3.setBackgroundColor(ContextCompat.getColor(App.getContext(), color));

        header.setBackgroundColor(Color.parseColor(AppService.headerbackground));

        // Final copies so the click listener can capture them. The value of item.getComments() is
        // sent as the id extra to CommentsActivity.
        final String itemId = item.getComments();
        final String itemTitle = item.getTitle();
        final String itemLink = item.getLink();
        final String urls = item.getUrls();

        // A null mode hides the button just as "no" does.
        if(enablecomments !=null && !enablecomments.equals("no")) {

            commentsBtn.setVisibility(View.VISIBLE);

            // The icon is chosen against the header theme: a "light" header gets comments_icon,
            // and every other value, including null, gets comments_icon_light.
            int iconres = R.drawable.comments_icon_light;
            if(mobileheadertheme != null && mobileheadertheme.equals("light"))
                iconres = R.drawable.comments_icon;

            commentsBtn.setImageResource(iconres);

            commentsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showDetailActivity = new Intent(activity, CommentsActivity.class);
                    showDetailActivity.putExtra("item_id", itemId);
                    showDetailActivity.putExtra("title", itemTitle);
                    showDetailActivity.putExtra("link", itemLink);
                    showDetailActivity.putExtra("type", enablecomments);
                    showDetailActivity.putExtra("shortname", disqusshortname);
                    activity.startActivity(showDetailActivity);
                }
            });

        } else{
            commentsBtn.setVisibility(View.GONE);
        }

        date.setTextColor(Color.parseColor(AppService.itemtitle));
        time.setTextColor(Color.parseColor(AppService.itemtitle));

        date.setTextSize(16);
        time.setTextSize(16);

        date.setTypeface(App.font_light);
        time.setTypeface(App.font_light);

        // Carriage returns and newlines are removed so the date stays on one line. The time is set
        // as it is.
        date.setText(item.getCdate().replaceAll("[\n\r]", ""));
        time.setText(item.getCtime());

        String image = item.getImage();

        // A null or empty image URL hides the image view at once. Otherwise the view is hidden
        // only if loading fails.
        if(image != null && image.length( ) > 0) {

            // loadImage is not bound to item_image, so onLoadingComplete sets the decoded bitmap
            // on the view by hand.
            imageLoader.loadImage(image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    item_image.setImageBitmap(loadedImage);

                    // The listener stays registered, so every later layout pass on the tree sets
                    // the same fixed height again.
                    item_image.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {

                                    // The height is fixed in dp: 220 on phones and 320 where
                                    // R.bool.isTablet is true. For example, 220 dp at density 2.0
                                    // becomes 440 px. The width is left to the layout.
                                    int max = 220;
                                    boolean isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
                                    if(isTablet)
                                        max = 320;

                                    float px = TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, max, App.getContext().getResources().getDisplayMetrics());

                                    ViewGroup.LayoutParams layoutParams = item_image
                                            .getLayoutParams();
                                    layoutParams.height = (int) px;
                                    item_image.setLayoutParams(layoutParams);

                                }
                            });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    item_image.setVisibility(View.GONE);
                }
            });

        } else{
            item_image.setVisibility(View.GONE);
        }

        titleTxt.setTypeface(App.font_bold);
        titleTxt.setText(item.getTitle());
        titleTxt.setTextColor( Color.parseColor(AppService.headertitle));

        LinearLayout webview_lnr = itemView.findViewById(R.id.webview_lnr);
        // These match-parent params are used only for the WebView. Link buttons are added later
        // with the params they were inflated with.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // A fresh WebView is created for each page. It goes into webview_lnr before any link
        // button, and destroyItem takes child 0 of webview_lnr as this WebView.
        final WebView webView = new WebView(activity);
        webView.setFocusable(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        final VideoTouchBridge videoTouchBridge = new VideoTouchBridge();
        // Page script reaches the bridge as window.AndroidVideoBridge. Its @JavascriptInterface
        // method runs on a WebView background thread, not the UI thread, which is why the flag it
        // writes is volatile.
        webView.addJavascriptInterface(videoTouchBridge, "AndroidVideoBridge");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Lets embedded audio and video start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Always returns false so the WebView still receives every event. The listener only
        // controls whether ancestors may intercept the gesture.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // The listener runs before the WebView handles the event, so on ACTION_DOWN the
                // flag usually still holds its earlier value. The script's answer for the new
                // touch takes effect on the following ACTION_MOVE events, which then keep a swipe
                // over a video away from the pager.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    requestDisallowInterceptForAllParents(v, videoTouchBridge.isVideoTouchActive());
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    // Up or cancel also clears the flag from the UI side, so a touchend the page
                    // never reports cannot leave the ancestors blocked for the next gesture.
                    videoTouchBridge.setVideoTouchActiveFromUi(false);
                    requestDisallowInterceptForAllParents(v, false);
                }
                return false;
            }
        });

        // Nulls become empty strings, so the length checks and concatenation below need no null
        // guards.
        String short_description = item.getShortDescription() ==null ? "": item.getShortDescription();
        String description = item.getDescription() ==null ? "": item.getDescription();
        String content = item.getContentEncoded() ==null ? "": item.getContentEncoded();

        // rssdescription picks the body. "both" appends content after description with two breaks,
        // "content" replaces description with content, and any other value keeps description
        // alone. For example, description "A" and content "B" with "both" give "A<br/><br/>B".
        String rssdescription = AppService.rssdescription;
        if(rssdescription.equals("both")){
            if(content != null && content.length() > 0)
                description += "<br/><br/>"+content;
        }
        else if(rssdescription.equals("content"))
            description = content;

        // This local data shadows the field holding the item list. The short description comes
        // first, and description always gets a leading <br/>, so an empty short description with
        // description "D" gives "<br/>D".
        String data = "";
        if(short_description.length( ) > 0) data += short_description;
        if(description.length( ) > 0) data += "<br/>"+description;

        // Base for relative links and images: the protocol and host of the item link when it
        // parses, otherwise the app domain.
        String domain = AppService.getAppDomain();

        // A malformed link only prints a stack trace and keeps the app domain as the base.
        if(itemLink != null){
            try {
                URL url = new URL(itemLink);
                domain = url.getProtocol()+"://"+url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (domain == null || domain.length() == 0 || !(domain.startsWith("http://") || domain.startsWith("https://"))){
            domain = "https://www.youtube.com/";
        }

        else if (!domain.endsWith("/"))
            domain =domain +"/";

       // Wraps the body in a page that colours text with AppService.itemtitle, disables text
       // selection and limits images and iframes to the viewport width. The base tag repeats the
       // base URL passed to loadDataWithBaseURL.
       data = "<html><head><meta name='viewport' content='target-densityDpi=device-dpi'>" +
                "<link href='http://fonts.googleapis.com/css?family=Open+Sans+Condensed:300&subset=greek-ext,greek' rel='stylesheet' ><style> " +
                "body { font-family: 'Open Sans Condensed'; color:" + AppService.itemtitle + "; -webkit-user-select: none; }" +
               " iframe{ display:inline; height:auto; max-width:100%; }" +
                " img{ display:inline; height:auto; max-width:100%; }" +
                " </style></head><base href='"+domain+"' /><body>" + data + "</body></html>";

        // Passing domain as the base URL makes relative URLs in the HTML resolve against the
        // item's site.
        webView.loadDataWithBaseURL(domain, data, "text/html", "utf-8", null);

        // Full-screen video is hosted in NewsItemActivity's static activity, which is read once
        // when the page is built and captured by the chrome client.
        final Activity mainActivity = NewsItemActivity.activity;
        // Each page's WebView gets its own chrome client. Its fields hold the full-screen view,
        // its callback and the system UI and orientation state that onHideCustomView restores.
        webView.setWebChromeClient(new WebChromeClient() {

                                       private View mCustomView;
                                       private CustomViewCallback mCustomViewCallback;
                                       protected FrameLayout mFullscreenContainer;
                                       private int mOriginalOrientation;
                                       private int mOriginalSystemUiVisibility;

                                       // Supplies the poster image shown for videos before
                                       // playback. It returns null when no activity is available.
                                       @Override
                                       public Bitmap getDefaultVideoPoster() {
                                           if (mainActivity == null) {
                                               return null;
                                           }
                                           return BitmapFactory.decodeResource(mainActivity.getApplicationContext().getResources(), R.drawable.video_poster);
                                       }

                                       // Reverses onShowCustomView in order: remove the view,
                                       // restore the saved system UI flags and orientation, then
                                       // tell the WebView through the saved callback. It relies on
                                       // a prior onShowCustomView having stored that callback.
                                       @Override
                                       public void onHideCustomView() {
                                           ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(this.mCustomView);
                                           this.mCustomView = null;
                                           mainActivity.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                                           mainActivity.setRequestedOrientation(this.mOriginalOrientation);
                                           this.mCustomViewCallback.onCustomViewHidden();
                                           this.mCustomViewCallback = null;
                                       }

                                       // If a full-screen view is already showing, this call only
                                       // hides it and returns; it does not show the new view.
                                       // System UI visibility and orientation are saved here so
                                       // onHideCustomView can restore them. The view fills the
                                       // decor view.
                                       @Override
                                       public void onShowCustomView(View view, CustomViewCallback callback) {
                                           if (this.mCustomView != null) {
                                               onHideCustomView();
                                               return;
                                           }
                                           // A black backing fills the area around the video when
                                           // the video's shape does not match the screen.
                                           view.setBackgroundColor(Color.BLACK);
                                           this.mCustomView = view;
                                           this.mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                                           this.mOriginalOrientation = mainActivity.getRequestedOrientation();
                                           this.mCustomViewCallback = callback;
                                           ((FrameLayout) mainActivity.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                           // With IMMERSIVE and HIDE_NAVIGATION, a touch on the
                                           // video does not bring the bars back; only an edge
                                           // swipe does.
                                           mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                                   | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                   | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                       }
                                   });
        // Routes every navigation the page starts. Web, tel and mailto links go to other apps, and
        // other schemes try a matching app first, then an http(s) fallback taken from the query.
        // Every non-null URL returns true, so the WebView never navigates on its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // A null URL is left to the WebView's default handling.
                if (url == null) return false;

                Uri uri = Uri.parse(url);

                // http/https links are opened outside the WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    try {
                        // A missing handler app is only logged. True is still returned, so the
                        // link never loads inside this WebView.
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    view.reload();
                    return true;
                }

                if (url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    view.reload();
                    return true;
                }

                // Handle app deep-links (custom schemes).
                try {
                    // The BROWSABLE category, together with the cleared component and selector,
                    // limits matches to activities that accept browsable links for this URI. A
                    // null resolveActivity result falls through to the fallback lookup instead of
                    // throwing.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                    appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    appIntent.setComponent(null);
                    appIntent.setSelector(null);
                    if (appIntent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(appIntent);
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    // Continue with URL fallback handling below.
                }

                // Fall back to an http(s) URL carried in the query.
                String fallbackUrl = uri.getQueryParameter("browser_fallback_url");
                // Query keys are tried in the order browser_fallback_url, params_url, href, and
                // the first one present wins even if it is not http(s), which then ends in the
                // final swallow.
                if (fallbackUrl == null) {
                    fallbackUrl = uri.getQueryParameter("params_url");
                }
                if (fallbackUrl == null) {
                    fallbackUrl = uri.getQueryParameter("href");
                }

                // An http(s) fallback loads inside this WebView rather than in a browser. When it
                // points at the page already shown, nothing reloads, but the navigation is still
                // consumed.
                if (fallbackUrl != null
                        && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                    String currentUrl = view.getUrl();
                    if (!isSameNavigationTarget(currentUrl, fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                    }
                    return true;
                }

                // Nothing else can be opened; swallow the navigation.
                return true;
            }

            private boolean isSameNavigationTarget(String currentUrl, String targetUrl) {
                if (currentUrl == null || targetUrl == null) return false;
                if (currentUrl.equals(targetUrl)) return true;
                try {
                    Uri current = Uri.parse(currentUrl);
                    Uri target = Uri.parse(targetUrl);
                    String currentHost = current.getHost();
                    String targetHost = target.getHost();
                    String currentPath = current.getPath();
                    String targetPath = target.getPath();

                    if (currentHost == null || targetHost == null || !currentHost.equalsIgnoreCase(targetHost)) {
                        return false;
                    }

                    if (currentPath == null && targetPath == null) {
                        return true;
                    }

                    return currentPath != null && currentPath.equals(targetPath);
                } catch (Throwable ignored) {
                    return false;
                }
            }

            // Each finished load resets the flag and injects the touch script. The script's window
            // guard makes a second injection into the same document do nothing.
            @Override
            public void onPageFinished(WebView view, String url) {
                videoTouchBridge.setVideoTouchActiveFromUi(false);
                injectVideoTouchListenerScript(view);
            }
        });

        webview_lnr.addView(webView, layoutParams);

	    // A 120 dp side margin for link buttons on tablets, converted to pixels once for every
	    // button.
	    int iconWdh = 120;

        float width  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconWdh,
                App.getContext().getResources().getDisplayMetrics());

        // urls is a comma-separated list of online_id values. For each id in order, every urlsList
        // entry with that exact id adds one button below the WebView. Ids are not trimmed, so "3,
        // 4" matches "3" and " 4", not "4", and a repeated id adds its buttons again.
        final ArrayList<HashMap<String, String>> urlsList = AppService.urlsList;

        if(urls != null && urls.length() > 0) {

			for (String url : urls.split(",")) {
				for (int j = 0; j < urlsList.size(); ++j) {
					// Each urlsList entry needs a non-null "online_id", because equals is called
					// on it.
					if (urlsList.get(j).get("online_id").equals(url)) {

						String weblink = urlsList.get(j).get("weblink");
						final String name = urlsList.get(j).get("name");
						final String openInApp = urlsList.get(j).get("openinapp");

						if(!weblink.startsWith("http")) weblink = "http://"+weblink;
						final String wbst = weblink;
						if(wbst.length() > 0) {

							// mnlnr is passed only so the button gets proper layout params. The
							// button itself is added to webview_lnr below, after the WebView.
							View itemLayout = inflater.inflate(R.layout.rd_button, (ViewGroup) itemView.findViewById(R.id.mnlnr), false);

							TextView title = itemLayout.findViewById(R.id.rd_title);
							ImageView icon = itemLayout.findViewById(R.id.rd_icon);

                            LinearLayout mainBtnLnr = itemLayout.findViewById(R.id.mainBtnLnr);

                            // On tablets the button is inset by the 120 dp width on both sides,
                            // with 5 px above and below.
                            boolean isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
                            if(isTablet){
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutparams.setMargins((int)width, 5, (int)width, 5);
                                mainBtnLnr.setLayoutParams(layoutparams);
                            }

                            title.setText(name);

							// Reuses the image local. The icon URL is the app domain followed by
							// the entry's image path, passed through AppService.splitIcon with
							// maintheme.
							image = urlsList.get(j).get("image");
							image = AppService.getAppDomain() + image;
			                String iconUrl = AppService.splitIcon(image, AppService.maintheme);
                            imageLoader.displayImage(iconUrl, icon, options_icons);

                            mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

                            title.setTextColor( Color.parseColor(AppService.listtitle));
                            icon.setBackgroundColor(Color.parseColor(AppService.mainbackground));

                            mainBtnLnr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // An openinapp value of "yes" opens the link in
                                    // WebViewActivity with no connectivity check. Any other value
                                    // needs a network and hands the link to an external app;
                                    // without a network it shows the no-internet error toast.
                                    if(openInApp !=null && openInApp.equals("yes")){

                                        Intent showDetailActivity = new Intent(App.getContext(), WebViewActivity.class);
                                        showDetailActivity.putExtra("url", wbst);
                                        showDetailActivity.putExtra("name", name);
                                        NewsItemActivity.activity.startActivity(showDetailActivity);

                                    } else {
                                        boolean connected = InternetAvailability.isNetworkAvailable();
                                        if (connected) {
                                            try {
                                                Uri uri = Uri.parse(wbst);
                                                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                NewsItemActivity.activity.startActivity(webIntent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            setCrouton(AppService.nointernet, "error");
                                        }
                                    }
                                }
                            });
                            webview_lnr.addView(itemLayout);
                        }
                    }
                }
            }
        }

        // Every page shares this font setting. radio_position 0, 1 and 2 map to default font sizes
        // of 18, 20 and 22. Any other stored value checks the first radio and uses 18.
        final SharedPreferences settings = App.getContext().getSharedPreferences("prefs3ds", 0);
        int radio_position = settings.getInt("radio_position", 0);

        int font = 18;
        if(radio_position == 0){
            rg.check(R.id.id_a);
        }
        else if(radio_position == 1){
            font = 20;
            rg.check(R.id.id_ap);
        }
        else if(radio_position == 2){
            font = 22;
            rg.check(R.id.id_app);
        }
        else {
            rg.check(R.id.id_a);
        }

        webSettings.setDefaultFontSize(font);

        // The listener is set after the initial check, so restoring the saved choice does not
        // write it back. A change is saved and applied only to this page's WebView; pages already
        // built keep their size until they are rebuilt.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {

                SharedPreferences.Editor editor = settings.edit();

                // An unrecognised id stores position 0 and uses 18, matching the first radio.
                int font = 18;

                if(checkedId == R.id.id_a){
                    editor.putInt("radio_position", 0);
                }
                else if(checkedId == R.id.id_ap){
                    font = 20;
                    editor.putInt("radio_position", 1);
                }
                else if(checkedId == R.id.id_app){
                    font = 22;
                    editor.putInt("radio_position", 2);
                }
                else {
                    editor.putInt("radio_position", 0);
                }

                editor.apply();
                webSettings.setDefaultFontSize(font);

            }
        });

        // Sharing is shown only when enableshare is exactly "yes". The share icon follows
        // mobileitemtheme as the radios do, with "light" selecting share.
        String enableshare =  AppService.enableshare;
        boolean enable = false;
        if(enableshare != null && enableshare.equals("yes"))
            enable = true;

        ImageView shareBtn = itemView.findViewById(R.id.shareBtn);

        int res = R.drawable.share_icon;
        if(mobileitemtheme != null && mobileitemtheme.equals("light"))
            res = R.drawable.share;

        shareBtn.setImageResource(res);

        if(enable) {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The message is the item link. An empty link is replaced by the app name plus
                    // a shortened Google Play link for this package, made by TinyUrl.getTinyUrl on
                    // this separate thread. The chooser is started from that same thread with an
                    // empty title.
                    Runnable r = new Runnable() {
                        public void run() {
                            String content = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();

                            String msg = item.getLink();
                            if (msg.length() <= 0) {
                                msg = AppService.applicationname + "\n";
                                msg += "Google Play: " + TinyUrl.getTinyUrl(content);
                            }

                            try {
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                                sharingIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sharingIntent, ""));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    new Thread(r).start();
                }
            });
        }
        else
            shareBtn.setVisibility(View.GONE);

		// Added at match-parent size. The returned view is also the key that isViewFromObject
		// compares.
		container.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		return itemView;
	}

	/**
	 * Removes the view before destroying its WebView, so the WebView is detached when destroyed.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The page's WebView, first in webview_lnr, stops its scripts and media with the page.
		((WebView) ((ViewGroup) ((View) object).findViewById(R.id.webview_lnr)).getChildAt(0)).destroy();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

    /**
     * Walks every ancestor up to the root, so the pager and any outer scrolling parent all follow
     * the same flag for the current gesture. ViewGroup clears the request again on the next
     * ACTION_DOWN.
     */
    private void requestDisallowInterceptForAllParents(View view, boolean disallow) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            parent = parent.getParent();
        }
    }

    /**
     * Adds capture-phase document listeners once per document. touchstart and touchmove report '1'
     * when the target or any ancestor element is an iframe or video and '0' otherwise; touchend
     * and touchcancel report '0'. Errors from the bridge call are caught inside the script.
     */
    private void injectVideoTouchListenerScript(final WebView webView) {
        String script =
                "(function(){"
                + "if(window.__appVideoTouchHookInstalled){return;}"
                + "window.__appVideoTouchHookInstalled=true;"
                + "function isVideoTarget(el){"
                + "while(el){"
                + "if(el.tagName){"
                + "var t=el.tagName.toLowerCase();"
                + "if(t==='iframe'||t==='video'){return true;}"
                + "}"
                + "el=el.parentElement;"
                + "}"
                + "return false;"
                + "}"
                + "function notify(active){"
                + "try{"
                + "if(window.AndroidVideoBridge&&AndroidVideoBridge.setVideoTouchActive){"
                + "AndroidVideoBridge.setVideoTouchActive(active?'1':'0');"
                + "}"
                + "}catch(e){}"
                + "}"
                + "document.addEventListener('touchstart',function(e){notify(isVideoTarget(e.target));},true);"
                + "document.addEventListener('touchmove',function(e){notify(isVideoTarget(e.target));},true);"
                + "document.addEventListener('touchend',function(){notify(false);},true);"
                + "document.addEventListener('touchcancel',function(){notify(false);},true);"
                + "})();";
        // The callback is null because the script returns nothing the adapter uses.
        webView.evaluateJavascript(script, null);
    }

    /**
     * The JavaScript thread writes the flag through setVideoTouchActive, and the UI thread reads
     * and resets it; volatile makes each write visible to the other thread. Only the string "1"
     * sets it, and any other value, including null, clears it.
     */
    private static class VideoTouchBridge {
        private volatile boolean videoTouchActive;

        @JavascriptInterface
        public void setVideoTouchActive(String active) {
            videoTouchActive = "1".equals(active);
        }

        public boolean isVideoTouchActive() {
            return videoTouchActive;
        }

        public void setVideoTouchActiveFromUi(boolean active) {
            videoTouchActive = active;
        }
    }

    /**
     * Maps a type string to a long Toasty toast with an icon, except "normal", which has no icon.
     * An unknown type shows nothing, and a null type throws on the first equals.
     */
    private void setCrouton(String msg, String type){
        if(type.equals("info"))
            Toasty.info(activity, msg, Toast.LENGTH_LONG, true).show();
        else if(type.equals("error"))
            Toasty.error(activity, msg, Toast.LENGTH_LONG, true).show();
        else if(type.equals("success"))
            Toasty.success(activity, msg, Toast.LENGTH_LONG, true).show();
        else if(type.equals("warning"))
            Toasty.warning(activity, msg, Toast.LENGTH_LONG, true).show();
        else if(type.equals("normal"))
            Toasty.normal(activity, msg, Toast.LENGTH_LONG).show();
    }
}
