/*
 * Sends GET, form POST and JSON POST requests through one shared pooled client and returns the
 * response body as text. Each public send method resolves its charset with toCharset, builds the
 * request (parameters through toPairs) and hands it to execute. execute decodes the body with that
 * charset and only logs a non-200 status. download takes the same client but returns raw bytes and
 * yields null unless the status is 2xx. An IOException becomes IllegalStateException, and a bad
 * URL or unserializable JSON becomes IllegalArgumentException.
 */
package com.ixtavan.tianxiao.util.httpclient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP calls over one pooled Apache HttpClient. Parameters are sent as a query string (GET)
 * or a form (POST); every method returns the response body whatever the status, and a failed
 * connection throws an unchecked {@link IllegalStateException}.
 */
public final class HttpClientUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Allows at most 200 pooled connections, 50 per host. A connect and a wait for a free pooled
     * connection each time out after 5 s, and a read after 30 s. The client is shared by every
     * call and never closed here.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .setMaxConnTotal(200).setMaxConnPerRoute(50)
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(5000).setConnectionRequestTimeout(5000).setSocketTimeout(30000).build())
            .build();

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private HttpClientUtils() {
    }

    public static String doGet(String url, Map<String, ?> params) {
        return doGet(url, params, DEFAULT_CHARSET);
    }

    /**
     * charset encodes the query string; a content type such as "application/json;charset=UTF-8"
     * is taken for its charset part.
     */
    public static String doGet(String url, Map<String, ?> params, String charset) {
        Charset cs = toCharset(charset);
        try {
            // The charset encodes the query parameters, which are appended to any query already in
            // url.
            URIBuilder builder = new URIBuilder(url).setCharset(cs);
            for (NameValuePair pair : toPairs(params)) {
                builder.addParameter(pair.getName(), pair.getValue());
            }
            return execute(new HttpGet(builder.build()), cs);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("bad url:" + url, e);
        }
    }

    public static String doPost(String url, Map<String, ?> params) {
        return doPost(url, params, DEFAULT_CHARSET, null);
    }

    public static String doPost(String url, Map<String, ?> params, String charset) {
        return doPost(url, params, charset, null);
    }

    /**
     * Posts params as a form in the given charset, with the extra headers (may be null).
     */
    public static String doPost(String url, Map<String, ?> params, String charset, Collection<Header> headers) {
        Charset cs = toCharset(charset);
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            for (Header header : headers) {
                post.addHeader(header);
            }
        }
        // A null params map posts an empty form, because toPairs returns an empty list.
        post.setEntity(new UrlEncodedFormEntity(toPairs(params), cs));
        return execute(post, cs);
    }

    /**
     * Posts params as one JSON object body.
     */
    public static String doJsonPost(String url, Map<String, ?> params, String charset) {
        Charset cs = toCharset(charset);
        HttpPost post = new HttpPost(url);
        try {
            // The charset labels the JSON body and also decodes the reply. Jackson writes a null
            // map as the text "null".
            post.setEntity(new StringEntity(MAPPER.writeValueAsString(params),
                    ContentType.APPLICATION_JSON.withCharset(cs)));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("can not write params as json", e);
        }
        return execute(post, cs);
    }

    /**
     * The response body's bytes of a GET of url, or null when the answer is no success (not 2xx).
     */
    public static byte[] download(String url) {
        HttpGet get = new HttpGet(url);
        try (CloseableHttpResponse response = CLIENT.execute(get)) {
            HttpEntity entity = response.getEntity();
            int status = response.getStatusLine().getStatusCode();
            // Integer division keeps the status class, so 204 gives 2 and passes while 304 gives 3
            // and returns null.
            if (status / 100 != 2) {
                log.warn("download {} got status {}", url, status);
                return null;
            }
            // A success with no entity gives an empty array, which keeps null meaning a failed
            // status only.
            return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            throw new IllegalStateException("download " + url + " failed", e);
        }
    }

    private static String execute(HttpRequestBase request, Charset charset) {
        // try-with-resources closes the response, which returns the connection to the pool.
        try (CloseableHttpResponse response = CLIENT.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // A response without an entity yields null.
            String body = entity == null ? null : EntityUtils.toString(entity, charset);
            // Only exactly 200 counts as normal, so a 201 is logged too, and its body is still
            // returned.
            if (status != 200) {
                log.warn("{} {} got status {}", request.getMethod(), request.getURI(), status);
            }
            return body;
        } catch (IOException e) {
            throw new IllegalStateException(request.getMethod() + " " + request.getURI() + " failed", e);
        }
    }

    private static List<NameValuePair> toPairs(Map<String, ?> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                Object v = e.getValue();
                // A null value stays null instead of becoming the text "null"; any other value
                // goes through String.valueOf, so 5 becomes "5".
                pairs.add(new BasicNameValuePair(e.getKey(), v == null ? null : String.valueOf(v)));
            }
        }
        return pairs;
    }

    private static Charset toCharset(String charset) {
        // A null or blank charset falls back to UTF-8.
        if (charset == null || charset.trim().isEmpty()) {
            return StandardCharsets.UTF_8;
        }
        // The lowercased copy is used only for the search, and the name is cut from the original.
        // For example, "application/json;charset=UTF-8" gives "UTF-8", while a plain "GBK" is used
        // as it stands.
        int i = charset.toLowerCase().indexOf("charset=");
        String name = i >= 0 ? charset.substring(i + "charset=".length()).trim() : charset.trim();
        // An unknown or ill-formed name makes Charset.forName throw an unchecked exception before
        // any request is sent.
        return Charset.forName(name);
    }
}
