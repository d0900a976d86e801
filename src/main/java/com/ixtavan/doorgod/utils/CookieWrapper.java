/*
 * Reads a named cookie from a request, and adds a cookie scoped to a domain and the root path to a
 * response.
 */
package com.ixtavan.doorgod.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieWrapper {

    /**
     * The value of the named cookie, or null.
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request carries no cookies, so the loop needs this
        // guard.
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // The first cookie with the name wins, and later duplicates are ignored.
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public static void setCookie(HttpServletResponse response, String name, String value, String domain,
            int maxAgeSeconds) {
        Cookie cookie = new Cookie(name, value);
        cookie.setDomain(domain);
        // Path "/" makes the cookie visible on every path of the domain.
        cookie.setPath("/");
        // A max age of 0 deletes the cookie, and a negative one keeps it only for the browser
        // session.
        cookie.setMaxAge(maxAgeSeconds);
        response.addCookie(cookie);
    }
}
