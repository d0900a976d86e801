/*
 * Loads one organization's details from the remote "common/orgInfo" endpoint through
 * ThirdCallUtil.rest, sending org id, user id and the version tag "hw". The result's data payload
 * is wrapped in a json-lib JSONObject, written back to text, and parsed by JacksonUtil into
 * OrgInfo.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.service.impl;

import com.ixtavan.doorgod.dto.RestfulResult;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.constants.AssignmentThirdUrl;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.OrgInfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.OrgInfoService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.util.ThirdCallUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OrgInfoServiceImpl implements OrgInfoService{

	private static final Logger log = LoggerFactory.getLogger(OrgInfoServiceImpl.class);
	@Override
	public OrgInfo getOrgInfo(Long orgId, Long userId) {
		Map<String, String> params = Maps.newHashMap();
		params.put("orgId", String.valueOf(orgId));
		params.put("userId", String.valueOf(userId));
		params.put("version", "hw");
		RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(), "common",
				"orgInfo", params);
		OrgInfo orgInfo = null;
	    // Only IOException from the Jackson parse is caught; it is logged at error level and the
	    // method then returns null.
	    try {
	    	JSONObject jsondata = JSONObject.fromObject(result.getData());
			orgInfo = JacksonUtil.str2Obj(jsondata.toString(), OrgInfo.class);
		} catch (IOException e) {
			log.error("[get org info error]", e);
		}
		return orgInfo;
	}

}
