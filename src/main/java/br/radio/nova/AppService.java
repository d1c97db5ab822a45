package br.radio.nova;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's settings. Colours are strings for Color.parseColor; themes are "light" or "dark".
 */
public class AppService {

    public static String itembackgroundstrict = "#FFFFFF";
    public static String headerbackground = "#1565C0";
    public static String itemtitle = "#333333";
    public static String headertitle = "#FFFFFF";
    public static String listbackground = "#EEEEEE";
    public static String listtitle = "#212121";
    public static String mainbackground = "#1565C0";

    public static String maintheme = "light";
    public static String mobileheadertheme = "dark";
    public static String mobileitemtheme = "light";

    /** "description", "content" or "both". */
    public static String rssdescription = "both";
    public static String enableshare = "yes";
    public static String applicationname = "Radio Nova";
    public static String nointernet = "No internet connection";

    /** Link buttons, with the keys online_id, weblink, name, openinapp and image. */
    public static ArrayList<HashMap<String, String>> urlsList = new ArrayList<>();

    /** Base address of the app's site, to which relative icon paths are appended. */
    public static String appdomain = "http://localhost/";

    public static String getAppDomain() {
        return appdomain;
    }

    /**
     * Puts "_" + theme before the extension: ("a/radio.png", "dark") gives "a/radio_dark.png".
     */
    public static String splitIcon(String image, String theme) {
        int dot = image.lastIndexOf('.');
        if (theme == null || theme.length() == 0 || dot <= image.lastIndexOf('/'))
            return image;
        return image.substring(0, dot) + "_" + theme + image.substring(dot);
    }
}
