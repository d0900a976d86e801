/*
 * Wraps calls to a remote student service behind StudentInfoService by building a string parameter
 * map for each operation and sending it through ThirdCallUtil to the base URL from
 * AssignmentThirdUrl, under the "assignment" controller. The two lookup methods read the logged-in
 * user from BaseLoginUtil and add its org, user id and role, so they need a current user in
 * context. The other methods take identities from their arguments. Every request carries
 * version=hw. List replies come back converted to the DTO class, while single replies are read
 * from the RestfulResult code and data.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.service.impl;

import com.ixtavan.doorgod.dto.RestfulResult;
import com.ixtavan.doorgod.utils.CommonUtils;
import com.ixtavan.tianxiao.assignment.common.constants.BizConf;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.constants.AssignmentThirdUrl;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.StudentInfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.Userinfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.StudentInfoService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.util.ThirdCallUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class StudentInfoServiceImpl implements StudentInfoService {

    private static final Logger log = LoggerFactory.getLogger(StudentInfoServiceImpl.class);

    @Resource
    private StringRedisTemplate redisTemplate;

    @Override
    public Collection<StudentInfo> getStudentInfos(List<Long> studentIds) throws Exception {
        // Guava throws IllegalArgumentException with this message when the list is null or empty,
        // so no remote call is made without ids.
        Preconditions.checkArgument(!CollectionUtils.isEmpty(studentIds), "学生集合为空");
        BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        // The ids travel as a single "ids" value, built by joining the list with the comma
        // separator, rather than as repeated parameters.
        String idStr = BaseUtils.listToStr(studentIds, ",");
        Map<String, String> params = Maps.newHashMap();
        params.put("ids", idStr);
        params.put("orgId", String.valueOf(user.getOrgId()));
        params.put("userId", String.valueOf(user.getUserId()));
        params.put("userRole", String.valueOf(user.getUserRole()));
        params.put("version", "hw");
        // This uses the same remote method as getStudentInfosByClass; only the "ids" parameter
        // replaces "classId". A blank reply or code 1 gives an empty collection, not null.
        Collection<StudentInfo> studentInfos = ThirdCallUtil
                .callReturnListData(CommonUtils.RestMethod.POST, AssignmentThirdUrl.getThirdUrl(),
                        "assignment", "studentInfos", params, StudentInfo.class);
        return studentInfos;
    }

    @Override
    public Collection<StudentInfo> getStudentInfosByClass(long classId) throws Exception {
        BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        Map<String, String> params = Maps.newHashMap();
        params.put("orgId", String.valueOf(user.getOrgId()));
        params.put("userId", String.valueOf(user.getUserId()));
        params.put("userRole", String.valueOf(user.getUserRole()));
        // classId is not checked, so any value, including 0, is forwarded as text.
        params.put("classId", String.valueOf(classId));
        params.put("version", "hw");
        Collection<StudentInfo> studentInfos = ThirdCallUtil.
                callReturnListData(CommonUtils.RestMethod.POST, AssignmentThirdUrl.getThirdUrl(),
                        "assignment", "studentInfos", params, StudentInfo.class);
        return studentInfos;
    }

    @Override
    public Long addStudent(String name, String mobile, Long orgId) {
        // The org comes from the argument instead of the logged-in user, so this method does not
        // need a login context.
        Map<String, String> params = Maps.newHashMap();
        params.put("orgId", String.valueOf(orgId));
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("version", "hw");
        RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(),
                "assignment", "saveStudent", params);
        log.debug("[save tianxiao student result]={}", result);
        // Any non-zero code yields null rather than an exception, so callers must check for null.
        // A transport or parse failure still throws BusinessException from ThirdCallUtil.rest.
        if (result.getCode() != 0) {
            return null;
        } else {
            // Jackson reads a small JSON integer in untyped data as Integer, so the data is cast
            // to Integer and then widened. For example, data 1024 returns 1024L.
            Integer studentId = (Integer) result.getData();
            return studentId.longValue();
        }
    }

    @Override
    public void checkStudent(Long userId) {
        Map<String, String> params = Maps.newHashMap();
        params.put("userId", String.valueOf(userId));
        params.put("version", "hw");
        RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(),
                "assignment", "checkStudent", params);
        // Only the SIGN_INVALIDATE code raises an error. Code 0 and every other code return
        // normally.
        if (result.getCode() == BizConf.SIGN_INVALIDATE) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生并未绑定个人中心");
        }
        return;
    }

    @Override
    public Userinfo getChangedStudentInfo(Userinfo users) throws Exception {
        Map<String, String> params = Maps.newHashMap();
        params.put("userId", String.valueOf(users.getUserId()));
        params.put("userName", users.getUserName());
        params.put("userMobile", users.getUserMobile());
        params.put("headUrl", users.getHeadUrl());
        params.put("version", "hw");
        // The request is sent as GET by ThirdCallUtil.rest, whatever method argument is passed
        // here.
        Collection<Userinfo> userlist = ThirdCallUtil
                .callReturnListData(null, AssignmentThirdUrl.getThirdUrl(), "assignment",
                        "getStudent", params, Userinfo.class);

        // 只取第一条
        if (userlist.size()>0) {
            // The loop returns on its first pass, so the result is the first element in the
            // collection's iteration order. An empty reply falls through to null.
            for(Userinfo u:userlist){
                return u;
            }
        }
        return null;
    }

    private boolean saveContent(String MKEY, byte[] contents) {
        boolean result = redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                boolean result = connection.setNX(MKEY.getBytes(), contents);
                connection.expire(MKEY.getBytes(), 300L);
                return result;
            }
        });
        return result;
    }


}
