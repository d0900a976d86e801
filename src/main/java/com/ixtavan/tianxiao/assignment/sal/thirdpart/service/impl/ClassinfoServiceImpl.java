/*
 * Fetches class records from a remote endpoint on behalf of the logged-in user. Both methods read
 * the current user from BaseLoginUtil and build a string parameter map with org id, user id, role
 * and the fixed version tag "hw". They pass that map to ThirdCallUtil.callReturnListData, which
 * maps the list data onto ClassInfo. The name lookup uses GET and hides failures, while the id
 * lookup uses POST and lets exceptions reach the caller.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.service.impl;

import com.ixtavan.doorgod.utils.CommonUtils;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.constants.AssignmentThirdUrl;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.ClassInfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.ClassInfoService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.util.ThirdCallUtil;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ClassinfoServiceImpl implements ClassInfoService {

	private static final Logger log = LoggerFactory.getLogger(ClassinfoServiceImpl.class);
	
	@Override
	public Collection<ClassInfo> getClassInfos(String className) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Map<String, String> params = Maps.newHashMap();
		params.put("orgId", String.valueOf(user.getOrgId()));
		params.put("userId", String.valueOf(user.getUserId()));
		params.put("userRole", String.valueOf(user.getUserRole()));
		params.put("version", "hw");
		// A null or empty name leaves the className key out, so the request carries no name
		// filter.
		if (StringUtils.isNotEmpty(className)) {
			params.put("className", className);
		}
		Collection<ClassInfo> classinfos = null;
		try {
			classinfos = ThirdCallUtil.callReturnListData(CommonUtils.RestMethod.GET, AssignmentThirdUrl.getThirdUrl(), "assignment", "classInfos",
					params, ClassInfo.class);
		} catch (Exception e) {
			// Any failure is only logged at debug level and the method returns null, so callers
			// must treat null as a failed call.
			log.debug("[call assignment/classInfos catch exception={}", e);
		}
		return classinfos;
	}
	
	@Override
	public Collection<ClassInfo> getClassInfos(List<Long> classIds) throws Exception {

		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Map<String, String> params = Maps.newHashMap();
		// The ids go to BaseUtils.listToStr with ',' as separator to fit the single ids parameter.
		String idStr = BaseUtils.listToStr(classIds, ",");
		params.put("orgId", String.valueOf(user.getOrgId()));
		params.put("userId", String.valueOf(user.getUserId()));
		params.put("userRole", String.valueOf(user.getUserRole()));
		params.put("ids", idStr);
		params.put("version", "hw");
		Collection<ClassInfo> classinfos = ThirdCallUtil.callReturnListData(CommonUtils.RestMethod.POST,
				AssignmentThirdUrl.getThirdUrl(), "assignment", "studentInfos", params,
				ClassInfo.class);
		return classinfos;
	}

}
