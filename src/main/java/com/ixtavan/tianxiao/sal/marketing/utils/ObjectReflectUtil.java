/*
 * Flattens a JavaBean into a property-name-to-value map by calling each property's getter found
 * through java.beans introspection.
 */
package com.ixtavan.tianxiao.sal.marketing.utils;

import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Maps;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;

public class ObjectReflectUtil {

    public static Map<String, Object> getFieldValues(Object obj) {
        Map<String, Object> fieldValueMap = Maps.newHashMap();
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(obj.getClass());
            // 调用描述类的方法得到属性的描述
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            Object[] emptyArray = new Object[]{};
            if(GenericsUtils.notNullAndEmpty(propertyDescriptors)) {
                for(PropertyDescriptor pd : propertyDescriptors) {
                    String name = pd.getName();
                    // Skips the class property that Introspector reports for getClass().
                    if(!name.equals("class")) {
                        Method readMethod = pd.getReadMethod();
                        if(readMethod != null){
                            // Properties without a getter are omitted. A null obj yields an empty
                            // map, and a throwing getter stops the loop while keeping entries
                            // gathered so far, because the surrounding catch swallows every
                            // Exception.
                            fieldValueMap.put(pd.getName(), readMethod.invoke(obj, emptyArray));
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return fieldValueMap;
    }
}
