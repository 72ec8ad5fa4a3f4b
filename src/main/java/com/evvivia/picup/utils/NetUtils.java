/*
 * Builds and sends Apache HttpClient requests: clients with fixed timeouts, form-encoded POSTs and
 * multipart image bodies from sorted parameter maps, plus an MD5 hex helper. A typical path is
 * buildPostRequest or buildImageMultipartEntity, then sendRequestAndShutdown, which creates or
 * takes a client, returns the response body as a string and shuts that client's connection manager
 * down.
 */
package com.evvivia.picup.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetUtils {

    private static final int SOCKET_READ_TIMEOUT_MILLIS = 20 * 1000;

    private static final int CONNECTION_TIMEOUT_MILLIS = 10 * 1000;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return a new http client instance
     */
    public static DefaultHttpClient createHttpClient() {
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpParams params = httpClient.getParams();
        // Connecting may take up to 10 s and each socket read up to 20 s before the call throws.
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT_MILLIS);
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_READ_TIMEOUT_MILLIS);
        return httpClient;
    }

    /**
     * Join a map of parameters into a key=value&amp;... parameters string, with URL-encoded values.
     * 
     * @param params
     * @return parameter string
     */
    public static String paramsToString(TreeMap<String, String> params) throws UnsupportedEncodingException {
        final StringBuilder paramsBuilder = new StringBuilder();
        // TreeMap iterates keys in ascending order, so the output is stable: {b="x y", a="1"}
        // gives "a=1&b=x+y". Keys are appended as they are; only values pass through URLEncoder,
        // which turns a space into "+".
        for (String key : params.keySet()) {
            if (paramsBuilder.length() > 0) {
                paramsBuilder.append("&");
            }
            paramsBuilder.append(key).append("=").append(URLEncoder.encode(params.get(key), UTF8.name()));
        }
        return paramsBuilder.toString();
    }

    /**
     * Build a new post request to a given url with a given map of parameters.
     * 
     * @param params
     * @param url
     * @return post request
     * @throws IOException
     */
    public static HttpPost buildPostRequest(final String url, TreeMap<String, String> params) throws IOException {
        final HttpPost request = new HttpPost(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        // The body is sent as UTF-8, the same charset the values were escaped with.
        request.setEntity(new StringEntity(paramsToString(params), UTF8.name()));
        return request;
    }

    public static MultipartEntity buildImageMultipartEntity(TreeMap<String, String> params,
            String fileParamName, byte[] imageBuffer) {
        MultipartEntity entity = new MultipartEntity();
        try {
            for (String key : params.keySet()) {
                entity.addPart(key, new StringBody(params.get(key), UTF8));
            }
            // The image part is always labelled image/jpeg with file name picture.jpg; its length
            // comes from available() on the byte array stream, which at this point equals
            // imageBuffer.length.
            entity.addPart(fileParamName, new InputStreamBodyWithLength(new ByteArrayInputStream(
                    imageBuffer), "image/jpeg", "picture.jpg"));
        } catch (UnsupportedEncodingException e) {
            // ignore this exception, it will never occur.
        }
        return entity;
    }

    public static String sendRequestAndShutdown(final HttpRequestBase request) throws ClientProtocolException, IOException {
        return sendRequestAndShutdown(createHttpClient(), request);
    }

    public static String sendRequestAndShutdown(HttpClient httpClient, final HttpRequestBase request)
            throws ClientProtocolException, IOException {
        try {
            return sendRequest(httpClient, request);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public static String sendRequest(HttpClient httpClient, final HttpRequestBase request)
            throws IOException, ClientProtocolException {
        HttpResponse response = httpClient.execute(request);
        // The whole body is read into memory and the status code is not checked, so an error page
        // is returned like any other body.
        return EntityUtils.toString(response.getEntity());
    }

    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits, as the services' request
     * signatures use it.
     */
    public static String md5Hex(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255 and %02x pads to two digits: byte -1
            // becomes "ff", byte 10 becomes "0a", and 16 digest bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
