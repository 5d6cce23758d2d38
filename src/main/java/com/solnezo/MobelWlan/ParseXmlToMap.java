/*
 * Downloads an XML document from a fixed update address and passes the response stream to
 * ParseXmlService, returning the map it builds.
 */
package com.solnezo.MobelWlan;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 获取从服务器上面请求的XML
 */
public class ParseXmlToMap {

    private final static String urlXml = "http://update.example/AndroidUpdate.xml";
    /**
     * Milliseconds, applied to both the connect and the read timeout.
     */
    private final static int TIMEOUT = 2000;

    public static HashMap<String, String> GetXmlInfo() {
        HttpURLConnection conn = null;
        InputStream inStream = null;
        HashMap<String, String> mHashMap = null;
        try {
            URL url = new URL(urlXml);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            inStream = conn.getInputStream();
        } catch (Exception e) {
            // Any failure to connect or open the stream, including a timeout, returns null before
            // parsing is tried.
            return null;
        }
        ParseXmlService service = new ParseXmlService();
        try {
            mHashMap = service.parseXml(inStream);
        } catch (Exception e) {
            // A parse failure is only logged, so the method then returns null as well.
            e.printStackTrace();
        }
        return mHashMap;
    }

}
