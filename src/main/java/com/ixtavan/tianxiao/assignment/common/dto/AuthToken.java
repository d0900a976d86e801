/*
 * Carries a user's identity, organization, client type and redirect target, and turns it into a
 * sign-in link. Each factory fills a fresh token with a fixed app id and key, the current time and
 * a redirect URL built from ConfigUtils base URLs. It then encodes the token with
 * EncryptUtils.base64EncodeStrWithFactor and appends the result as the token parameter of the
 * doorgod auth endpoint. paraseToken works the other way, turning an incoming string into an
 * AuthToken through JacksonUtil and EncryptUtils.
 */
package com.ixtavan.tianxiao.assignment.common.dto;

import com.ixtavan.component.permission.util.JacksonUtil;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.util.ConfigUtils;
import com.ixtavan.tianxiao.assignment.common.util.MD5Utils;
import com.ixtavan.tianxiao.assignment.common.util.encrypt.EncryptUtils;
import com.ixtavan.tianxiao.dto.BaseDto;

import java.io.IOException;

import lombok.Data;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates the setters the factories call, plus getters, equals, hashCode and toString
 * over these fields.
 */
@Data
public class AuthToken extends BaseDto {
	private static final Logger log = LoggerFactory
			.getLogger(AuthToken.class);

	private String appId;                //第三方系统相关
	private String secertKey;            //第三方系统相关
	private int clientType;
	private int systemType;
	private Long orgId;
	private Long userId;
	private String userName;
	private Integer userRole;
	private Long timestamp;
	private String redirectUrl;
	
	public static String assignMentStudentToken(Long orgId, Long studentId, Long homeworkStudentId, Integer type){
		AuthToken token = new AuthToken();
		token.setAppId("<HOMEWORK_APP_ID>");
		token.setSecertKey("<HOMEWORK_SECRET_KEY>");
		// Any type other than the HW code, not just the EXAM code, takes the exam branch. A null
		// type throws NullPointerException at intValue.
		if( type.intValue() == ClientType.HW.getCode())  {
			token.setClientType(ClientType.HW.getCode());
			token.setRedirectUrl(ConfigUtils.TX_ASSIGNMENT_URL + "/mmain.do?id=" + homeworkStudentId + "&type=" + type);
		}else{
			token.setClientType(ClientType.EXAM.getCode());
			token.setRedirectUrl(ConfigUtils.TX_EXAM_URL + "/mmain.do?id=" + homeworkStudentId + "&type=" + type);
		}
		token.setOrgId(orgId);
		token.setSystemType(0);
		// Stamping the current millisecond makes each call produce a different token, even for
		// identical inputs.
		token.setTimestamp(System.currentTimeMillis());
		token.setUserId(studentId);
		token.setUserRole(0);
		String strToken = EncryptUtils.base64EncodeStrWithFactor(token);
		log.debug("RedirectUrl={}", token.getRedirectUrl());
		return ConfigUtils.TX_DOORGOD_URL + "/authrization/auth.do?token=" + strToken;
	}
	
	public static String gradeMentStudentToken(Long orgId, Long studentId, Long gradeStudentId){
		AuthToken token = new AuthToken();
		token.setAppId("<GRADE_APP_ID>");
		token.setSecertKey("<GRADE_SECRET_KEY>");
		token.setClientType(ClientType.GRADE.getCode());
		// The grade id becomes its decimal string and is passed through MD5Utils.KL, so that
		// result, not the raw id, is the query value. A null id becomes the text "null" first.
		token.setRedirectUrl(ConfigUtils.TX_GRADE_URL + "/mgrade.do?gradeStudentId="+MD5Utils.KL(String.valueOf(gradeStudentId)));
		token.setOrgId(orgId);
		token.setSystemType(0);
		token.setTimestamp(System.currentTimeMillis());
		token.setUserId(studentId);
		token.setUserRole(0);
		String strToken = EncryptUtils.base64EncodeStrWithFactor(token);
		log.debug("RedirectUrl={}", token.getRedirectUrl());
		return ConfigUtils.TX_DOORGOD_URL + "/authrization/auth.do?token=" + strToken;
	}

	/**
	 * Builds a sample token with a hard-coded redirect and prints its encoded form.
	 */
	public static void main(String[] args) throws JsonGenerationException,
			JsonMappingException, IOException, Exception {
		AuthToken token = new AuthToken();
		token.setAppId("<EXAM_APP_ID>");
		token.setSecertKey("<EXAM_SECRET_KEY>");
		token.setClientType(1);
		token.setOrgId(3794L);
		token.setRedirectUrl("http://test-assignment.test.example/mmain.do#/exam_start/23");
		token.setSystemType(0);
		token.setTimestamp(System.currentTimeMillis());
		token.setUserId(11L);
		token.setUserRole(2);
		
		String strToken = EncryptUtils.base64EncodeStrWithFactor(token);
		System.out.println(strToken);
	}
	
	public static AuthToken paraseToken(String token)
			throws JsonGenerationException, JsonMappingException, IOException,
			Exception {
		log.info("Doorgod token received");
		String json = EncryptUtils.strEncode(JacksonUtil.obj2Str(token));
		AuthToken authToken = JacksonUtil.str2Obj(json, AuthToken.class);
		// The ternary keeps the log call from failing when parsing yields null.
		log.info("Doorgod authToken parsed, orgId=={}", authToken == null ? null : authToken.getOrgId());
		return authToken;
	}

}
