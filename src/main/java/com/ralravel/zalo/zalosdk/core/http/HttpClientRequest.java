/*
 * Sends one form-encoded request. addParams appends URL-encoded key=value pairs to a body, and
 * getText writes that body over HttpURLConnection and reads the reply as UTF-8 text. The HTTP
 * method is the name of the Type constant.
 */
package com.ralravel.zalo.zalosdk.core.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One form-encoded HTTP request. When the system property zalosdk.server is set
 * (e.g. http://127.0.0.1:8080), it takes the place of the URL's scheme and host.
 */
public class HttpClientRequest {

    public enum Type { POST }

    private Type type;
    private String url;
    private StringBuilder params = new StringBuilder();

    public HttpClientRequest(Type type, String url) {
        this.type = type;
        String server = System.getProperty("zalosdk.server");
        this.url = server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    public void addParams(String key, String value) {
        try {
            // A '&' goes before every pair except the first, giving for example a=1&b=2.
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the request and returns the body of the reply, or null when it fails. */
    public String getText() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(type.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read() returns -1 at end of stream. All chunks are gathered before
            // decoding, so a multi-byte character split across two 4096-byte reads still decodes
            // correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
