package com.ixtavan.tianxiao.dal.commons.configs;

import com.ixtavan.tianxiao.dal.commons.dao.CommonDictDao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Switches kept in the common dictionary, each read through the ConfigParser registered for its key.
 */
@Component
public class GenericsConfiguration {

    private static final Map<String, ConfigParser<?>> PARSERS = new ConcurrentHashMap<>();

    private static CommonDictDao commonDictDao;

    @Autowired
    public void setCommonDictDao(CommonDictDao dao) {
        commonDictDao = dao;
    }

    public static void registeParser(Class<? extends ConfigParser<?>> parserClass) {
        try {
            ConfigParser<?> parser = parserClass.getDeclaredConstructor().newInstance();
            PARSERS.put(parser.getKey(), parser);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can not create config parser " + parserClass, e);
        }
    }

    /** Whether the js api ticket must be fetched again even when one is cached. */
    public static boolean needForceReGetJsApiTicket() {
        Boolean force = (Boolean) parse(KeyHolder.FORCED_RE_GET_JS_API, JsApiParser.class);
        return force != null && force;
    }

    /** The parsed value stored under key, or null when the dictionary has none. */
    private static Object parse(String key, Class<? extends ConfigParser<?>> parserClass) {
        ConfigParser<?> parser = PARSERS.get(key);
        if (parser == null) {
            registeParser(parserClass);
            parser = PARSERS.get(key);
        }
        String value = commonDictDao.getValueByKey(key);
        return value == null ? null : parser.parserConfig(value);
    }
}
