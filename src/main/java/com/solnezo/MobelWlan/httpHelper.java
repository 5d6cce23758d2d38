/*
 * Probes URLs over HTTP without following redirects. get200 reports whether a URL answers 200, and
 * get302 returns the IP address of the host a 302 points to. Each probe opens its own connection
 * with the shared time_out for connect and read, and disconnects before returning. get302 chains
 * getHostname and hostname2ip, and any step that cannot resolve gives null.
 */
package com.solnezo.MobelWlan;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class httpHelper {
    public static String http_qq = "www.qq.com";
    public static String http_ghca = "portal.example";
    public static String http_extra_ghca = "portal.example";
    public static String http_baidu = "www.baidu.com";
    public static String http_189 = "www.189.cn";
    /**
     * Milliseconds; static and public, so changing it affects every later probe from any instance.
     */
    public static int time_out = 2000;

    public httpHelper() {

    }

    public String get302(String url_) throws IOException {
        URL url = new URL(url_);

        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
        hc.setConnectTimeout(time_out);
        hc.setReadTimeout(time_out);
        // Redirects must not be followed, otherwise the 302 and its Location header would never be
        // seen.
        hc.setInstanceFollowRedirects(false);

        String ip = null;

        // A timeout or connection error throws IOException here, which propagates to the caller.
        int responseCode = hc.getResponseCode();

        Log.e("--httpreturn---", responseCode + "");
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            // Resolve the host named in the redirect target to an IP address
            String urlString = hc.getHeaderField("location");
            // The header arrives decoded as ISO-8859-1, so its raw bytes are recovered and decoded
            // again as UTF-8 to keep non-ASCII characters intact.
            urlString = new String(urlString.getBytes("ISO-8859-1"), "UTF-8");
            String host = getHostname(urlString);

            ip = host == null ? null : hostname2ip(host);
            hc.disconnect();
            return ip;
        } else {
            // Any other code, including 301 or 200, yields null.
            ip = null;
            hc.disconnect();
            return ip;
        }
    }

    public Boolean get200(String url_) throws IOException {
        URL url = new URL(url_);

        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
        hc.setConnectTimeout(time_out);
        hc.setReadTimeout(time_out);
        hc.setInstanceFollowRedirects(false);

        int responseCode = hc.getResponseCode();
        // Only the status code is needed, so the connection is closed before it is compared.
        hc.disconnect();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            return true;
        } else {
            return false;
        }
    }

    private String hostname2ip(String hostname) {

        String retIp = null;
        InetAddress ipaddr = null;
        try {
            // An unknown host is caught and logged here, so null is returned.
            ipaddr = InetAddress.getByName(hostname);
            retIp = ipaddr.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retIp;
    }

    public String getHostname(String url) {
        String hostName = null;
        URI uri;
        try {
            uri = new URI(url);
            // A URI without a host gives null here; a malformed one is logged and also gives null.
            hostName = uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return hostName;
    }
}
