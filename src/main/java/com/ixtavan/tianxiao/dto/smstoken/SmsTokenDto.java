package com.ixtavan.tianxiao.dto.smstoken;

import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the token DTOs: toTokenStr() puts every non-null bean property of the subclass into the
 * token params under its property name, which the subclass's fromTokenStr reads back.
 */
public abstract class SmsTokenDto {

    public String toTokenStr() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        for (PropertyDescriptor pd : Introspector.getBeanInfo(getClass(), Object.class).getPropertyDescriptors()) {
            if (pd.getReadMethod() == null) {
                continue;
            }
            Object value = pd.getReadMethod().invoke(this);
            if (value != null) {
                params.put(pd.getName(), value);
            }
        }
        return CourseSmsTokenUtil.encodeToken(params);
    }
}
