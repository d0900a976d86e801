/*
 * Interface exposing a resource id, a resource name and an associated OrgClassLesson.
 */
package com.ixtavan.tianxiao.dal.org.po;

public interface OrgResource {
	public Long getResourceId();
	public String getResourceName();
	public OrgClassLesson getLesson();
}
