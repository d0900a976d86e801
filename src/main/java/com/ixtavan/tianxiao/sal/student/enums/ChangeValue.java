/*
 * Contract for building a typed object from a parsed JSON key-value map.
 */
package com.ixtavan.tianxiao.sal.student.enums;

import java.util.Map;

public interface ChangeValue<T> {

    T parserJsonToObj(Map<String, Object> map);
}
