package com.ixtavan.tianxiao.util.bean;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.ClassUtils;

/**
 * Bean property helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * Copies every non-null readable property of source to the writable property of the same name and a
     * compatible type on target; the others of target stay as they are.
     */
    public static void copyNotNullProperties(Object source, Object target) {
        BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(source);
        BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
        for (PropertyDescriptor pd : from.getPropertyDescriptors()) {
            String name = pd.getName();
            if (pd.getReadMethod() == null || !to.isWritableProperty(name)) {
                continue;
            }
            Object value = from.getPropertyValue(name);
            if (value != null && ClassUtils.isAssignableValue(to.getPropertyType(name), value)) {
                to.setPropertyValue(name, value);
            }
        }
    }
}
