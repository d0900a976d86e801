/*
 * Contract for filling an instance of T from named parameters.
 */
package com.ixtavan.tianxiao.biz.student.dto;

import java.util.Map;

public interface SetInfoCallback<T> {
	public void setInfos(T instance, Map<String, Object> params);
	public void init(Object ... args);
}
