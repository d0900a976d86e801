/*
 * Parses the config entry stored under KeyHolder.FORCED_RE_GET_JS_API into a Boolean flag.
 */
package com.ixtavan.tianxiao.dal.commons.configs;

public class  JsApiParser implements ConfigParser<Boolean> {
    
    static {
        // Runs once, when the class is first initialized, so registration with
        // GenericsConfiguration waits until something loads this class.
        GenericsConfiguration.registeParser(JsApiParser.class);
    }

    @Override
    public String getKey() {
        return KeyHolder.FORCED_RE_GET_JS_API;
    }
    
    @Override
    public Boolean parserConfig(String inputJson) {
        // The match is exact and case-sensitive, so "yes" gives false, and a null input throws
        // NullPointerException.
        return inputJson.equals("YES");
    }

}
