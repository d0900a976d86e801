/*
 * Declares student operations scoped by an organisation id. They cover the profile, avatar, mobile
 * and password, paged student and course lists, an ips string, a status switch and lookup by
 * mobile.
 */
package com.ixtavan.tianxiao.biz.wx.service;

import com.ixtavan.tianxiao.biz.wx.dto.request.WxStuSearchDto;
import com.ixtavan.tianxiao.biz.wx.dto.request.WxStudentReqDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.CourseLessonRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxStuListRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxStudentRespDto;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

public interface WxStudentService {
    WxStudentRespDto getStudentInfo(Long orgId, Long studentId);

    void modBaseInfo(Long orgId, WxStudentReqDto studentReqDto);

    void modAvatar(Long orgId, Long studentId, Long avatarId);

    /**
     * isNew is a boxed Boolean, so callers may pass null.
     */
    CommonDataResult<?> getSmsCode(Long orgId, Long orgStudentId, String mobile, Boolean isNew);

    /**
     * Takes the new mobile with a code, and identifies the student by oldOrgStudentId, as
     * modPassword does.
     */
    void modMobile(Long orgId, Long oldOrgStudentId, String newMobile, String code);

    void modPassword(Long orgId, Long oldOrgStudentId, String oldPwd, String newPwd);

    List<CourseLessonRespDto> myCourseList(Long orgId, Long orgStudentId, Integer selectType, Date start, Date end, PageDto pageDto);

    List<WxStuListRespDto> getStudentList(Long orgId, WxStuSearchDto wxSearchDto, PageDto pageDto);

    WxStuListRespDto getStudentCourse(Long orgId, Long studentId);

    /**
     * Paired with getStudentIps, which returns the same kind of value as one String keyed by
     * organisation and student id.
     */
    void setStudentIps(Long orgId, Long orgStudentId, String ips);

    String getStudentIps(Long orgId, Long orgStudentId);

    void switchStatus(Long orgId, Long orgStudentId, Integer status);

    /**
     * Returns the OrgStudent type from the dal package rather than a response DTO.
     */
    OrgStudent getByMobile(Long orgId, String mobile);

}
