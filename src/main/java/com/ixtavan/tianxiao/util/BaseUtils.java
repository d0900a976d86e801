/*
 * Static helpers with no shared state except a logger: splitting and joining strings, parsing and
 * formatting dates and doing calendar arithmetic, gzip and Blob conversion, reading fields by
 * reflection, and unicode escaping. getIds, listToMap and resultWrapper read fields through
 * getValue, which returns null on any failure. Many helpers catch exceptions, then log or print
 * them and return null, 0 or a partial result instead of throwing. Each date helper builds its own
 * SimpleDateFormat or Calendar per call, so calls never share a formatter.
 */
package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.annotation.Snippet;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.sql.rowset.serial.SerialBlob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseUtils {
    private static final Logger logger = LoggerFactory.getLogger(BaseUtils.class);

    /**
     * Splits source on symbol, which String.split treats as a regular expression, so "." or "|"
     * must be escaped; trailing empty pieces are dropped, e.g. "a,b," with "," gives [a, b].
     * Returns null for null or empty source and a one-element list when symbol does not occur;
     * Arrays.asList gives a fixed-size list, so add or remove throws.
     */
    public static List<String> strToList(String source, String symbol) {
        List<String> retList = null;
        if (source != null && !source.isEmpty()) {
            if (source.contains(symbol)) {
                String[] arr = source.split(symbol);
                retList = Arrays.asList(arr);
            } else {
                retList = Arrays.asList(new String[] {source});
            }
        }
        return retList;
    }

    /**
     * Reads the named field of each object via getValue; an object lacking the field adds null
     * rather than being skipped, so the result is as long as objs. The cast to V is unchecked, so
     * a wrong V only fails where an element is used.
     */
    public static <T, V>List<V> getIds(List<T> objs, String property) {
        List<V> ids = new ArrayList<>();
        for (T obj : objs) {
            ids.add((V) getValue(obj, property));
        }
        return ids;
    }

    /**
     * Appends each element followed by symbol, then trims the final symbol, e.g. [a, b] with ","
     * builds "a,b," and returns "a,b"; an empty list returns "".
     */
    public static String listToStr(List<String> list, String symbol) {
        String str = "";
        for (String s : list) {
            str += s;
            str += symbol;
        }
        if (str.length() > 0) {
            return str.substring(0, str.length() - symbol.length());
        }
        return str;
    }

    /**
     * Returns epoch milliseconds, or 0 when parsing fails, so a failure looks the same as the
     * epoch itself.
     */
    public static long strTimeToMills(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long millSeconds = 0;
        try {
            millSeconds = sdf.parse(time).getTime();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return millSeconds;
    }

    /**
     * Formats in the default time zone and locale.
     */
    public static String getFormatTime(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * unixTime is read as seconds and scaled by 1000; Timestamp.toString ends in ".0" when there
     * are no nanos, so dropping two characters leaves yyyy-mm-dd hh:mm:ss in the default time
     * zone.
     */
    public static String unixToFormatTime(String unixTime) {
        long time = Long.parseLong(unixTime);
        String ts = new Timestamp(time * 1000).toString();
        return ts.substring(0, ts.length() - 2);
    }

    /**
     * Moves the current time by offset units of the Calendar field, e.g. Calendar.DATE with -1
     * gives yesterday at the current time of day.
     */
    public static String getFormatDate(String format, int offset, int field) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.add(field, offset);
        return sdf.format(cal.getTime());
    }

    /**
     * Returns null when time is blank or does not parse with format.
     */
    public static Date getDate(String time, String format) {
        Date ret = null;
        if (org.apache.commons.lang3.StringUtils.isNotBlank(time)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                ret = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * month is zero-based (Calendar.JANUARY is 0); field is set to its smallest legal value, e.g.
     * Calendar.DAY_OF_MONTH gives the first of that month, while the time of day stays as now.
     */
    public static String getFirstDay(String format, int year, int month, int field) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();//获取当前日期
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        int firstDay = cal.getActualMinimum(field);
        cal.set(field, firstDay);
        return sdf.format(cal.getTime());
    }

    /**
     * Setting DAY_OF_WEEK picks Monday within the current week as the default locale defines it,
     * so where weeks begin on Sunday a Sunday call returns the next day; milliseconds keep their
     * current value.
     */
    public static Date getStartDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Moves to Sunday of the current locale week, then one week forward, at 23:59:59; where weeks
     * begin on Sunday this is the Sunday closing the Monday-based week from getStartDayOfWeek.
     */
    public static Date getEndDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    /**
     * DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so dayofWeek is 0 on Sunday; Sunday steps back
     * 6 days and other days step back dayofWeek-1, e.g. Thursday (4) adds -3, landing on the
     * Monday at or before today whatever the locale.
     */
    public static String getFirstDayOfWeek() {
        Calendar currentTime = Calendar.getInstance();
        int dayofWeek = currentTime.get(Calendar.DAY_OF_WEEK) - 1;
        int mondayPlus = 0;
        if (dayofWeek == 0) {
            mondayPlus = -6;
        } else if (dayofWeek == 1) {
            mondayPlus = 0;
        } else {
            mondayPlus = 1 - dayofWeek;
        }
        currentTime.add(Calendar.DATE, mondayPlus);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String startTimestr = df.format(currentTime.getTime());
        startTimestr += " 00:00:00";
        return startTimestr;
    }

    /**
     * Sets field to its largest legal value given the set year and month, keeping the current time
     * of day.
     */
    public static String getLastDay(String format, int year, int month, int field) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();//获取当前日期
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        int lastDay = cal.getActualMaximum(field);
        cal.set(field, lastDay);
        return sdf.format(cal.getTime());
    }

    /**
     * 构造用户相关url
     *
     * @return  返回url
     */
    public static String constructUserUrl(String domain, String surfix) {
        // The host comes from the jigou properties under key jigou.host; the result is
        // host/surfix/domain, e.g. host h, surfix s and domain d give h/s/d.
        String img_server = PropertiesReader.getValue("jigou", "jigou.host");
        StringBuilder sb = new StringBuilder(img_server);
        return sb.append("/").append(surfix).append("/").append(domain).toString();
    }

    /**
     * 统计输入字符个数
     * @param input  待统计串
     * @return  统计结果
     */
    public static int inputCount(String input) {
        int count = 0;
        if (org.apache.commons.lang3.StringUtils.isBlank(input) || input == null) {
            return count;
        } else {
            // A char counts 2 when it encodes to three bytes in the platform default charset,
            // otherwise 1; under UTF-8 most CJK characters take three bytes, so "a中" counts 3.
            for (int i = 0; i < input.length(); i++) {
                if (input.substring(i, i + 1).getBytes().length == 3) {
                    count += 2;
                } else {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * 对字符串进行压缩
     *
     * @param source   需要压缩的字符串
     * @return  target 压缩后的字符串
     */
    public static String gzipCompress(String source) {
        // Compresses the default-charset bytes of source and maps each output byte to one char via
        // ISO-8859-1, which keeps every byte value, so gzipUncompress can recover the exact bytes;
        // returns null for null or empty input or on an IOException.
        String target = null;
        if (source != null && !source.isEmpty()) {
            ByteArrayOutputStream out = null;
            GZIPOutputStream gzip = null;
            try {
                out = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(out);
                gzip.write(source.getBytes());
                gzip.flush();
                // finish writes the gzip trailer before the buffer is read; reading earlier would
                // leave the data incomplete.
                gzip.finish();
                target = out.toString("ISO-8859-1");
            } catch (IOException e) {
                logger.error("BaseUtil.zipCompress: compress source String failed, e" + e);
            } finally {
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e) {
                        logger.error("BaseUtil.zipCompress: close gzipoutputstream failed, e" + e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.error("BaseUtil.zipCompress: close bytearrayoutputstream failed, e" + e);
                    }
                }
            }
        }
        return target;
    }

    /**
     * 解压缩被压缩过的字符串
     *
     * @param source  待解压字符串
     * @return  target 解压后的字符串
     */
    public static String gzipUncompress(String source) {
        // Reverses gzipCompress: the ISO-8859-1 bytes of source are the compressed bytes, which
        // are inflated and decoded with the platform default charset, matching getBytes() in
        // gzipCompress only when both run under the same default. Input that is not gzip data
        // makes the GZIPInputStream constructor throw, giving null.
        String target = null;
        if (source != null && !source.isEmpty()) {
            ByteArrayOutputStream out = null;
            ByteArrayInputStream in = null;
            GZIPInputStream gunzip = null;
            try {
                out = new ByteArrayOutputStream();
                in = new ByteArrayInputStream(source.getBytes("ISO-8859-1"));
                gunzip = new GZIPInputStream(in);
                byte[] buffer = new byte[256];
                int n;
                // read returns -1 only at the end of the stream; 0 is still a valid count.
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                target = out.toString();
            } catch (IOException e) {
                logger.error("BaseUtil.gzipUncompress: uncompress source String failed, e" + e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.error("BaseUtil.gzipUncompress: close bytearrayoutputstream failed, e" + e);
                    }
                }
                if (gunzip != null) {
                    try {
                        gunzip.close();
                    } catch (IOException e) {
                        logger.error("BaseUtil.gzipUncompress: close GZIPInputStream failed, e" + e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.error("BaseUtil.gzipUncompress: close ByteArrayInputStream failed, e" + e);
                    }
                }
            }
        }

        return target;
    }

    /**
     * 将字符串转为Blob类型
     *
     * @param source   源字符串
     * @param charset  编码类型
     * @return  blob 返回Blob对象
     */
    public static Blob strToBlob(String source, String charset) {
        // Returns null for null or empty source, an unsupported charset, or a SerialBlob that
        // cannot be built.
        Blob ret = null;
        if (source != null && !source.isEmpty()) {
            try {
                ret = new SerialBlob(source.getBytes(charset));
            } catch (UnsupportedEncodingException | SQLException e) {
                logger.error("BaseUtils.strToBlob: string convert to blob failed," + e);
            }
        }
        return ret;
    }

    /**
     * blob 转String
     */
    public static String blobToString(Blob source, String charset) {
        String ret = null;
        if (source != null) {
            try {
                // Blob positions start at 1, so getBytes(1, length) reads the whole value; the
                // long length is narrowed to int.
                ret = new String(source.getBytes(1, (int)source.length()), charset);
            } catch (UnsupportedEncodingException | SQLException e) {
                logger.error("BaseUtils.blobToString: blob convert to String failed," + e);
            }
        }
        return ret;
    }

    /**
     * stream to String
     */
    public static String streamToString(InputStream sream, String charset) {
        // Reads in 1024-byte chunks until -1 and decodes everything at once, so a multibyte
        // character split across chunks still decodes intact; the stream is not closed here, and
        // an IOException gives null.
        String ret = null;
        ByteArrayOutputStream outStream = null;
        byte[] data = null;
        int count = -1;
        try {
            data = new byte[1024];
            outStream = new ByteArrayOutputStream();
            while ((count = sream.read(data, 0, 1024)) != -1) {
                outStream.write(data, 0, count);
            }
            ret = new String(outStream.toByteArray(), charset);
        } catch (IOException e) {
            logger.error("BaseUtils.streamToString: stream convert to String failed," + e);
        }
        return ret;
    }

    /**
     * 验证手机号格式是否正确
     */
    public static boolean verifyMobileNum(String number) {
        // Eleven digits: a 1, then 3 to 9, then nine more digits, e.g. 13000000000 matches and
        // 12000000000 does not; the ^ and $ anchors make find() act as a full match.
        String regExp = "^[1]([3-9][0-9]{1})[0-9]{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher matcher = p.matcher(number);
        return matcher.find();
    }

    /**
     * Builds a parenthesised comma list of the field values, e.g. values 1, 2, 3 give "(1,2,3)"
     * and an empty list gives "()"; null prints as null, and a reflection error stops the loop but
     * keeps what was appended.
     */
    public static <T> String getStringArray(List<T> objs, String param) {
        StringBuffer sb = new StringBuffer("(");
        try {
            for (T object : objs) {
                Field field = object.getClass().getDeclaredField(param);
                field.setAccessible(true);
                Object id = field.get(object);
                sb.append(id).append(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = "";
        if (sb.toString().endsWith(",")) {
            ret = sb.substring(0, sb.length() - 1);
        }
        ret += ")";
        return ret;
    }

    /**
     * Collects only non-null field values into a raw list; a missing field stops collection and
     * returns the values gathered so far.
     */
    public static <T> List getListFilter(List<T> objs, String param) {
        List<Object> list = new ArrayList<>(objs.size());
        try {
            for (T obj : objs) {
                Field field = obj.getClass().getDeclaredField(param);
                field.setAccessible(true);
                Object id = field.get(obj);
                if (null != id)
                list.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A HashSet drops duplicate values and keeps no order; a null value is kept once.
     */
    public static <T, V> Set<V> getPropertiesList(List<T> objs, String param) {
        Set<V> sets = Sets.newHashSet();
        try {
            for (T object : objs) {
                Field field = object.getClass().getDeclaredField(param);
                field.setAccessible(true);
                V id = (V)field.get(object);
                sets.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sets;
    }


    public static Double doubleFormat(Double target, Integer digit) {
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding sees 2.675 as
        // slightly below it and 2 digits give 2.67, not 2.68.
        BigDecimal bg = new BigDecimal(target);
        return bg.setScale(digit, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns field after moving now by offset, e.g. Calendar.MONTH with offset 1 in December
     * gives 0.
     */
    public static int getCalendarField(int offset, int field) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, offset);
        return cal.get(field);
    }

    /**
     * Returns current minus source in milliseconds, negative when source is later; after a logged
     * parse failure the null date makes the subtraction throw NullPointerException.
     */
    public static long getInterval(String current, String source, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date currTime = null;
        Date srcTime = null;
        try {
            currTime = sdf.parse(current);
            srcTime = sdf.parse(source);
        } catch (ParseException e) {
            logger.error("BaseUtils.getInterval: current:{}, source:{}, format:{}", current, source, format);
        }
        return currTime.getTime() - srcTime.getTime();
    }

    /**
     * Keys each element by its field value via getValue; with duplicate keys the later element
     * replaces the earlier one, and elements lacking the field share the null key.
     */
    public static <K, V> Map<K, V> listToMap(List<V> list, String param) {
        Map<K, V> map = new HashMap<K, V>();
        for (V v : list) {
            K key = (K)getValue(v, param);
            map.put(key, v);
        }
        return map;
    }

    /**
     * 将字符串编码为\\u形式的unicode转义串
     */
    public static String gbEncoding(final String gbString) {
        char[] utfBytes = gbString.toCharArray();
        String unicodeBytes = "";
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            String hexB = Integer.toHexString(utfBytes[byteIndex]);
            if (hexB.length() <= 2) {
                hexB = "00" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        return unicodeBytes;
    }

    /**
     * 将\\u形式的unicode转义串解码为字符串
     */
    public static String decodeUnicode(final String dataStr) {
        int start = 0;
        int end = 0;
        final StringBuffer buffer = new StringBuffer();
        while (start > -1) {
            end = dataStr.indexOf("\\u", start + 2);
            String charStr = "";
            if (end == -1) {
                charStr = dataStr.substring(start + 2, dataStr.length());
            } else {
                charStr = dataStr.substring(start + 2, end);
            }
            char letter = (char) Integer.parseInt(charStr, 16); // 16进制parse整形字符串。
            buffer.append(new Character(letter).toString());
            start = end;
        }
        return buffer.toString();
    }



    /**
     * Builds one map per result object, keyed by each snippet's name, with the value read from the
     * field of the same name; a name with no such field maps to null.
     */
    public static <T, V> List<Map<String, V>> resultWrapper(List<T> result, List<Snippet> snippets) {
        List<Map<String, V>> data = Lists.newArrayList();
        Map<String, V> subMap = null;
        for (T t : result) {
            subMap = Maps.newHashMap();
            for (Snippet snippet : snippets) {
                V v = (V)getValue(t, snippet.getName());
                subMap.put(snippet.getName(), v);
            }
            data.add(subMap);
        }
        return data;
    }

    /**
     * getDeclaredField only finds fields declared on obj's own runtime class, not inherited ones,
     * and setAccessible lets private fields be read; any failure, a missing field or a null obj
     * included, prints the stack trace and returns null.
     */
    public static <T, V> V getValue(T obj, String param) {
        V ret = null;
        try {
            Field field = obj.getClass().getDeclaredField(param);
            field.setAccessible(true);
            ret = (V)field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Keeps null as null; longValue drops any fraction, e.g. 2.9 gives 2.
     */
    public static Long getLong(Number num) {
        if (num == null) {
            return null;
        }
        return num.longValue();
    }

    /**
     * intValue drops any fraction, and a Long beyond int range keeps only its low 32 bits.
     */
    public static Integer getInt(Number num) {
        if (num == null) {
            return null;
        }
        return num.intValue();
    }

    /**
     * The value must be a Number or null; any other type throws ClassCastException.
     */
    public static Long getLong(Map<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        return getLong((Number) map.get(key));
    }

    public static Integer getInt(Map<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        return getInt((Number) map.get(key));
    }

    public static void disableCache(HttpServletResponse response) {
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
        response.addHeader("Cache-Control", "no-cache");
        response.addHeader("Cache-Control", "no-store");
    }

    /**
     * Returns the UTF-16 code of the first char, which need not be ASCII; an empty string throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int str2Ascii(String source) {
        char[] chars = source.toCharArray();
        return chars[0];
    }

    /**
     * The cast keeps only the low 16 bits, e.g. 65 gives "A".
     */
    public static String ascii2Str(int source) {
        return (char)source + "";
    }

    /**
     * Formats only the date part in the default time zone and appends a fixed midnight time.
     */
    public static String getStartOfDay(Date date) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String startTimestr = df.format(date.getTime());
      startTimestr += " 00:00:00";
      return startTimestr;
    }

    /**
     * Formats only the date part and appends a fixed 23:59:59 time.
     */
    public static String getEndOfDay(Date date) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String endTimestr = df.format(date.getTime());
      endTimestr += " 23:59:59";
      return endTimestr;
    }

}
