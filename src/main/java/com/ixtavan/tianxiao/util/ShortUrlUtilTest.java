/*
 * Checks the rewriting in ShortUrlUtil's txShortUrl, reached through reflection and invoked with a
 * null target, so it must be static. An empty input stays empty. The old short host is swapped for
 * the new one whether or not the URL has a scheme. "oldshortaexample" is left as is, so the dot is
 * matched literally. "xoldshort.example" becomes "xnewshort.example", so the match is not anchored
 * to the start of the host.
 */
package com.ixtavan.tianxiao.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.util.ReflectionUtils;

public class ShortUrlUtilTest {
    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testBlankOrginUrl() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Assert.assertEquals("", getMethod().invoke(null, ""));
    }

    @Test
    public void testOrginUrlWithGensx() throws IllegalAccessException, IllegalArgumentException,
        InvocationTargetException {
        Assert.assertEquals("http://newshort.example/abc123", getMethod().invoke(null, "http://oldshort.example/abc123"));
    }

    @Test
    public void testOrginUrlWithGensxWithoutHttp() throws IllegalAccessException, IllegalArgumentException,
        InvocationTargetException {
        Assert.assertEquals("newshort.example/abc123", getMethod().invoke(null, "oldshort.example/abc123"));
    }

    @Test
    public void testOrginUrlWithGensxNotValid() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Assert.assertEquals("http://oldshortaexample/abc123", getMethod().invoke(null, "http://oldshortaexample/abc123"));
        Assert.assertEquals("http://xnewshort.example/abc123", getMethod().invoke(null, "http://xoldshort.example/abc123"));
    }

    private static Method getMethod() {
        // findMethod returns null if no txShortUrl(String) exists, and setAccessible would then
        // throw a NullPointerException. setAccessible lets invoke reach the method even if it is
        // not public.
        Method method = ReflectionUtils.findMethod(ShortUrlUtil.class, "txShortUrl", String.class);
        method.setAccessible(true);
        return method;
    }

    @Test
    public void testShortUrl() {
        System.out.println(ShortUrlUtil.getShortUrl("http://www.baidu.com"));
    }
}
