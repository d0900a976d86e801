/*
 * Wraps WeChat HTTP API calls on one shared client with a 5 s connect timeout and a 20 s socket
 * timeout. apiUrl builds the URL from the configured base, the path and an encoded query. get,
 * post and upload send through execute, which rejects any status other than 200, then parse the
 * body as JSON. Except in the Unchecked variants, the parsed body then goes through check, which
 * turns a non-zero errcode into WechatException via errorCode. download follows the same status
 * rule for binary bodies and checks the body only when its content type is JSON or plain text.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls of WeChat's HTTP API (WechatProperties getApiUrl): JSON answers, where a non-zero errcode is WeChat's
 * refusal (WechatException with the matching SalWechatErrorCode) and a failed call a WebServiceException.
 */
public final class WechatHttpHelper {

    private static final Logger log = LoggerFactory.getLogger(WechatHttpHelper.class);

    /**
     * Shared by every call in the class, so the timeouts apply to all of them.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(20000).build())
            .build();

    private WechatHttpHelper() {
    }

    /** The API URL of path (e.g. "/cgi-bin/menu/create") with the query parameters (URL-encoded). */
    public static String apiUrl(String path, Map<String, ?> query) {
        // Keys are appended as given and only values are encoded, so with a LinkedHashMap
        // {access_token=abc, type=image} the result is base + path +
        // "?access_token=abc&type=image". A null or empty map adds no '?', and a null value is
        // sent as the text "null".
        StringBuilder url = new StringBuilder(WechatProperties.getApiUrl()).append(path);
        if (query != null) {
            char sep = '?';
            for (Map.Entry<String, ?> e : query.entrySet()) {
                url.append(sep).append(e.getKey()).append('=').append(encode(String.valueOf(e.getValue())));
                sep = '&';
            }
        }
        return url.toString();
    }

    /** The API URL of path with the access_token of the account. */
    public static String apiUrlWithToken(String path, String accessToken) {
        // A single-entry map, so the URL ends in ?access_token= followed by the encoded token.
        return apiUrl(path, Collections.singletonMap("access_token", accessToken));
    }

    /** GET; the answer, checked. */
    public static JSONObject get(String url) {
        return check(getUnchecked(url));
    }

    /** GET; the answer, errcode and all. */
    public static JSONObject getUnchecked(String url) {
        // Not checked: the caller gets the answer even when errcode is non-zero, though a non-200
        // status still throws in execute.
        return JSON.parseObject(new String(execute(new HttpGet(url)), StandardCharsets.UTF_8));
    }

    /** POST of a JSON body; the answer, checked. */
    public static JSONObject post(String url, String json) {
        return check(postUnchecked(url, json));
    }

    /** POST of a JSON body; the answer, errcode and all. */
    public static JSONObject postUnchecked(String url, String json) {
        HttpPost post = new HttpPost(url);
        // The body is sent as application/json in UTF-8, the same charset the answer is decoded
        // with.
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8)));
        return JSON.parseObject(new String(execute(post), StandardCharsets.UTF_8));
    }

    /** POST of a file as the multipart field name; the answer, checked. */
    public static JSONObject upload(String url, String name, File file) {
        HttpPost post = new HttpPost(url);
        // The file goes as a binary part under the given field name, with the local file name as
        // its filename.
        post.setEntity(MultipartEntityBuilder.create()
                .addBinaryBody(name, file, ContentType.APPLICATION_OCTET_STREAM, file.getName()).build());
        return check(JSON.parseObject(new String(execute(post), StandardCharsets.UTF_8)));
    }

    /** GET of a file; a JSON answer is WeChat's refusal. */
    public static byte[] download(String url) {
        HttpGet get = new HttpGet(url);
        try (CloseableHttpResponse response = CLIENT.execute(get)) {
            HttpEntity entity = response.getEntity();
            // The body is read in full before the status check, because the response is closed
            // when the try block ends.
            byte[] bytes = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            String type = entity == null || entity.getContentType() == null ? "" : entity.getContentType().getValue();
            // Any status other than 200 throws WebServiceException, whatever the body holds.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new WebServiceException("wechat " + url + " answered " + response.getStatusLine());
            }
            // A file answer is returned as raw bytes. Only a body typed as JSON or plain text is
            // parsed and checked: an errcode there throws WechatException, while a body with
            // errcode 0 or no errcode is still returned as bytes.
            if (type.startsWith("application/json") || type.startsWith("text/plain")) {
                check(JSON.parseObject(new String(bytes, StandardCharsets.UTF_8)));
            }
            return bytes;
        } catch (IOException e) {
            // I/O failures while sending or reading become WebServiceException.
            throw new WebServiceException(e);
        }
    }

    /** The answer, or WechatException when it holds a non-zero errcode. */
    public static JSONObject check(JSONObject answer) {
        // A null answer, one without errcode, and one with errcode 0 all pass through unchanged.
        Integer errcode = answer == null ? null : answer.getInteger("errcode");
        if (errcode != null && errcode != 0) {
            log.warn("wechat api error - errcode:{}, errmsg:{}", errcode, answer.getString("errmsg"));
            // For example, errcode 40001 with errmsg "x" throws WECHAT_ACCESS_TOKEN_INVALID with
            // the message "40001: x"; the warning is logged first.
            throw new WechatException(errorCode(errcode), errcode + ": " + answer.getString("errmsg"));
        }
        return answer;
    }

    /** The error code of WeChat's errcode (its global return codes). */
    public static SalWechatErrorCode errorCode(int errcode) {
        // Several errcodes can share one code: 40001, 40014 and 42001 all give
        // WECHAT_ACCESS_TOKEN_INVALID. Any errcode not listed, such as 12345, falls to
        // WECHAT_API_RETURN_ERROR.
        switch (errcode) {
        case 40001:
        case 40014:
        case 42001:
            return SalWechatErrorCode.WECHAT_ACCESS_TOKEN_INVALID;
        case 40003:
            return SalWechatErrorCode.WECHAT_ILLEGAL_OPENID;
        case 40037:
            return SalWechatErrorCode.WECHAT_WRONG_TEMPLATE_ID;
        case 45015:
            return SalWechatErrorCode.WECHAT_CANNOT_SENDMSG_TO_FANS;
        case 45047:
            return SalWechatErrorCode.MESSAGE_PUSH_TO_WECHAT_FAIL_45047;
        case 48001:
            return SalWechatErrorCode.WECHAT_PERMISSION_DENIED;
        case -1:
            return SalWechatErrorCode.WECHAT_SYSTEM_ERROR;
        default:
            return SalWechatErrorCode.WECHAT_API_RETURN_ERROR;
        }
    }

    /**
     * Reads the whole body into memory and closes the response. A missing entity yields an empty
     * array, and a status other than 200 throws WebServiceException with the URI and the status
     * line.
     */
    private static byte[] execute(HttpUriRequest request) {
        try (CloseableHttpResponse response = CLIENT.execute(request)) {
            byte[] bytes = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new WebServiceException("wechat " + request.getURI() + " answered " + response.getStatusLine());
            }
            return bytes;
        } catch (IOException e) {
            throw new WebServiceException(e);
        }
    }

    /** The value URL-encoded (UTF-8). */
    public static String encode(String value) {
        // Uses form encoding: a space becomes '+', and non-ASCII characters become percent-escaped
        // UTF-8 bytes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
