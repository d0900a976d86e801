/*
 * Wraps account operations on the remote service. Each public method fills a key-sorted parameter
 * map and sends it through GSXService.doService under a controller and action. Teacher and student
 * creation may be followed by an addRole call, depending on the returned code. randomPwd supplies
 * a password when a student is created without one. Local validation failures return a result with
 * code 1 and send no request.
 */
package com.ixtavan.tianxiao.util.http;

import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dto.RestfulResult;

import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestUtils {
    private static final Logger logger = LoggerFactory.getLogger(RestUtils.class);

    /**
     * Copy for logging with only the password removed. Entries that doService added, such as
     * auth_token and sign, remain.
     */
    private static SortedMap<String, String> paramsForLog(SortedMap<String, String> params) {
        SortedMap<String, String> copy = new TreeMap<String, String>(params);
        copy.remove("password");
        return copy;
    }

    /**
     * 
     * 创建老师
     */
    public static RestfulResult<Map<String, Object>> createTeacher(String mobile, Long orgId, String password,
            String email, String name, String invite_code) throws Exception {
        // Trace logging leaves out the password.
        logger.trace("mobile:" + mobile + ",email:" + email + ",name:" + name
                + ",invite_code:" + invite_code);
        RestfulResult<Map<String, Object>> createResult = null;

        // Mobile and password are required. If either is blank, code 1 with a message is returned
        // locally before any request.
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(password)) {
            createResult = new RestfulResult<Map<String, Object>>();
            createResult.setCode(1);
            createResult.setMsg("参数不完整");
            return createResult;
        }

        // Null optional fields become empty strings, so each key is sent with a value.
        if (email == null) {
            email = "";
        }

        if (name == null) {
            name = "";
        }
        if (invite_code == null) {
            invite_code = "";
        }

        String controller = "teacher";
        String action = "create";
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("email", email);
        params.put("realname", name);
        params.put("invite_code", invite_code);

        // doService adds app_id, auth_token, timestamp and sign to params, so the log below shows
        // those entries as well.
        createResult = GSXService.doService(controller, action, params);
        logger.info("ResUtils.createTeacher   params:{}, createResult:{}", paramsForLog(params), createResult);

        // Local validation also uses code 1 but has already returned, so code 1 here comes from
        // the service. The role code of UserRoleEnum.STUDENT is then added for the same mobile,
        // orgId and invite code.
        if (createResult.getCode() == 1) {
            addRole(mobile, orgId, UserRoleEnum.STUDENT.getCode(), invite_code);
        }

        return createResult;
    }
    
    
    /**
     * Same flow as createTeacher, but it sends no mobile and skips the required-field check. The
     * mobile argument is used only in the trace log and the follow-up addRole call.
     */
    public static RestfulResult<Map<String, Object>> createTeacherNoMobile(String mobile, Long orgId, String password,
            String email, String name, String invite_code) throws Exception {
        logger.trace("mobile:" + mobile + ",email:" + email + ",name:" + name
                + ",invite_code:" + invite_code);
        RestfulResult<Map<String, Object>> createResult = null;


        if (email == null) {
            email = "";
        }

        if (name == null) {
            name = "";
        }
        if (invite_code == null) {
            invite_code = "";
        }

        String controller = "teacher";
        String action = "create";
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        params.put("realname", name);
        params.put("invite_code", invite_code);

        createResult = GSXService.doService(controller, action, params);
        logger.info("ResUtils.createTeacher   params:{}, createResult:{}", paramsForLog(params), createResult);

        if (createResult.getCode() == 1) {
            addRole(mobile, orgId, UserRoleEnum.STUDENT.getCode(), invite_code);
        }

        return createResult;
    }

    /**
     * Only roles 0 and 2 are sent. A blank mobile or any other role returns code 1 locally. org_id
     * is sent only when orgId is non-null, and the logged params include the entries doService
     * added.
     */
    public static RestfulResult<Map<String, Object>> addRole(String mobile, Long orgId, Integer target_role,
            String invite_code) throws Exception {
        logger.trace("mobile:" + mobile + ",target_role" + target_role);
        RestfulResult<Map<String, Object>> addResult = null;
        // 仅支持角色 0 和 2
        if (StringUtils.isBlank(mobile)
                || (target_role.intValue() != 0 && target_role.intValue() != 2)) {
            addResult = new RestfulResult<Map<String, Object>>();
            addResult.setCode(1);
            addResult.setMsg("参数不完整");
            return addResult;
        }

        String controller = "user";
        String action = "addRole";
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("target_role", target_role.toString());
        params.put("invite_code", invite_code);
        if (orgId != null) {
            params.put("org_id", orgId.toString());
        }
        addResult = GSXService.doService(controller, action, params);
        logger.info("ResUtils.addRole   params:{}, addResult:{}", params, addResult);

        return addResult;
    }

    /**
     * Like the other addRole, but it always sends an empty mobile and checks only the role.
     */
    public static RestfulResult<Map<String, Object>> addRole(Long orgId, Integer target_role,
            String invite_code) throws Exception {
        logger.trace("target_role" + target_role);
        RestfulResult<Map<String, Object>> addResult = null;

        // 仅支持角色 0 和 2
        if (target_role.intValue() != 0 && target_role.intValue() != 2) {
            addResult = new RestfulResult<Map<String, Object>>();
            addResult.setCode(1);
            addResult.setMsg("参数不完整");
            return addResult;
        }

        String controller = "user";
        String action = "addRole";
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", "");
        params.put("target_role", target_role.toString());
        params.put("invite_code", invite_code);
        if (orgId != null) {
            params.put("org_id", orgId.toString());
        }
        addResult = GSXService.doService(controller, action, params);
        logger.info("ResUtils.addRole   params:{}, addResult:{}", params, addResult);

        return addResult;
    }

    /**
     * 生成长度为len的随机密码，首字符取自字母池，其余字符取自数字池
     */
    public static String randomPwd(int len) {
        // One random byte is drawn per output character. A len of 0 gives an empty string, and a
        // negative len makes the array allocation throw.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[len];
        random.nextBytes(salt);
        char[] saltChars = new char[len];

        int poolLetter = TianXiaoConstant.LETTER_POOL.length;
        int poolNum = TianXiaoConstant.NUM_POOL.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                // Adding 128 moves a byte from -128..127 onto 0..255 before it is taken modulo the
                // pool size. For a ten-entry pool, byte 127 gives 255 % 10 = 5 and byte -128 gives
                // index 0. Only index 0 draws from the letter pool.
                saltChars[i] = TianXiaoConstant.LETTER_POOL[(salt[i] + 128) % poolLetter];
            } else {
                saltChars[i] = TianXiaoConstant.NUM_POOL[(salt[i] + 128) % poolNum];
            }
        }

        return new String(saltChars);
    }

    /**
     * 
     * 创建学生
     */
    public static RestfulResult<Map<String, Object>> createStudent(String mobile, String password, String email,
            String name, String invite_code) throws Exception {
        String controller = "student";
        String action = "create";
        // A blank password is replaced by a six-character random one, so this overload never
        // rejects a request for its password.
        if (StringUtils.isBlank(password)) {
            password = randomPwd(6);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("mobile:" + mobile + ",email:" + email + ",name:" + name
                    + ",invite_code:" + invite_code);
        }

        RestfulResult<Map<String, Object>> createResult = null;

        if (email == null) {
            email = "";
        }

        if (name == null) {
            name = "";
        }

        if (invite_code == null) {
            invite_code = "";
        }

        SortedMap<String, String> params = new TreeMap<String, String>();
        // mobile is sent as given, with no blank check.
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("email", email);
        params.put("realname", name);
        params.put("invite_code", invite_code);

        createResult = GSXService.doService(controller, action, params);

        logger.info("create student return:{}", createResult);

        // On code 100050 the student role is added for the same mobile with no org. Any other code
        // is returned unchanged.
        if (createResult.getCode() == 100050) {
            addRole(mobile, null, UserRoleEnum.STUDENT.getCode(), invite_code);
        }

        return createResult;
    }

    /**
     * 创建学生（不传手机号）
     */
    public static RestfulResult<Map<String, Object>> createStudent(String password, String email, String name,
            String invite_code) throws Exception {
        // Same flow as the mobile overload, with no mobile in the request.
        String controller = "student";
        String action = "create";
        if (StringUtils.isBlank(password)) {
            password = randomPwd(6);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("email:" + email + ",name:" + name + ",invite_code:" + invite_code);
        }

        RestfulResult<Map<String, Object>> createResult = null;

        if (StringUtils.isBlank(password)) {
            createResult = new RestfulResult<Map<String, Object>>();
            createResult.setCode(1);
            createResult.setMsg("参数不完整");
            return createResult;
        }

        if (email == null) {
            email = "";
        }

        if (name == null) {
            name = "";
        }

        if (invite_code == null) {
            invite_code = "";
        }

        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("password", password);
        params.put("email", email);
        params.put("realname", name);
        params.put("invite_code", invite_code);

        createResult = GSXService.doService(controller, action, params);

        logger.info("create student return:{}", createResult);

        // On code 100050 the org-less addRole overload is called, which sends an empty mobile.
        if (createResult.getCode() == 100050) {
            addRole(null, UserRoleEnum.STUDENT.getCode(), invite_code);
        }

        return createResult;
    }
}
