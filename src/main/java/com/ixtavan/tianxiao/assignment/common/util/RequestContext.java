/*
 * Keeps the current HTTP request and response in a per-thread map, so code without servlet
 * parameters can reach them. init clears the map and stores both objects, and the getters return
 * null on a thread where nothing was stored. Because the holder is an InheritableThreadLocal, a
 * thread started while the map is set gets a reference to the same map object.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用来保存一个请求过程中的上下文对象.
 */
public class RequestContext {
    private final static String REQUEST = "httprequest";
    private final static String RESPONSE = "httpresponse";
    public final static String REQUEST_ID = "request-id";

    /**
     * The child threads share the map object itself, not a copy, so clean on one thread empties it
     * for all of them.
     */
    private static final InheritableThreadLocal<Map<String, Object>> threadLocal = new InheritableThreadLocal<Map<String, Object>>();

    /**
     * 清楚线程内所有动态值.
     */
    public static void clean() {
        // Empties the map but leaves it installed on the thread.
        Map<String, Object> map = threadLocal.get();
        if (map != null) {
            map.clear();
        }
    }

    /**
     * 获取当前请求的HttpServletRequest对象.
     */
    public static HttpServletRequest getOriginHttpRequest() {
        Map<String, Object> map = threadLocal.get();
        if (map != null) {
            return (HttpServletRequest) map.get(REQUEST);
        }
        return null;
    }

    /**
     * 获取当前请求的HttpServletResponse对象.
     */
    public static HttpServletResponse getOriginHttpResponse() {
        Map<String, Object> map = threadLocal.get();
        if (map != null) {
            return (HttpServletResponse) map.get(RESPONSE);
        }
        return null;
    }

    /**
     * 记录并设置一个当前请求的HttpRequest对象.
     */
    private static void setOriginHttpRequest(HttpServletRequest request) {
        Map<String, Object> map = threadLocal.get();
        if (map == null) {
            // The map is created on first use and reused by later setters.
            map = new HashMap<String, Object>();
        }
        map.put(REQUEST, request);
        threadLocal.set(map);
    }

    /**
     * 记录并设置一个当前请求的HttpResponse对象.
     */
    private static void setOriginHttpResponse(HttpServletResponse response) {
        Map<String, Object> map = threadLocal.get();
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        map.put(RESPONSE, response);
        threadLocal.set(map);
    }

    public static String getRequestId() {
        // Needs a stored response on this thread, and gives whatever request-id header has been
        // set on that response, not on the request.
        return getOriginHttpResponse().getHeader(REQUEST_ID);
    }

    /**
     * 初始化HttpRequest和HttpResponse对象.
     */
    public static void init(HttpServletRequest request, HttpServletResponse response) {
        // Clearing first means no entries from an earlier request handled on this thread remain.
        clean();
        setOriginHttpRequest(request);
        setOriginHttpResponse(response);
    }
}
