package br.radio.nova.widgets;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Shortens a link with the TinyURL create API.
 */
public class TinyUrl {

    /** The API address, to which the URL-encoded link is appended. */
    public static String api = "https://tinyurl.com/api-create.php?url=";

    /** The short link, or url as it is when the service can't be reached or answers an error. */
    public static String getTinyUrl(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(api + URLEncoder.encode(url, "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return url;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String body = in.readLine();
                    body = body == null ? "" : body.trim();
                    return body.length() > 0 ? body : url;
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return url;
        }
    }
}
