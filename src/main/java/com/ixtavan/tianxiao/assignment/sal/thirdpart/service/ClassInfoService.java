/*
 * Declares two lookups of class records: one by optional class name, one by a list of class ids.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.service;

import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.ClassInfo;

import java.util.Collection;
import java.util.List;

public interface ClassInfoService {

	public Collection<ClassInfo> getClassInfos(String className);
	
	public Collection<ClassInfo> getClassInfos(List<Long> classIds) throws Exception;
}
