/*
 * Serves course and class data for the PC side of an ERP. It builds course and one-to-one class
 * detail views, saves a course with its rooms, students and class master, searches courses by
 * name, loads a course for editing, and exports one course's roster to an Excel workbook. Public
 * methods read through injected DAOs and services, and the caller's identity comes from
 * TianxiaoPCContext. The class keeps no mutable state of its own. Private helpers turn teacher and
 * room lists into count-plus-names tips, resolve a cascade account id to a class master name, and
 * sum per-lesson length maps. The export runs exportCourseInfo, then getExportCourseInfo and
 * getCourseStudents to gather data, then export to write the sheet.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.OrgCourseInfoPcDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.CourseStudent;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.ExportCourseInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.CommonInfoTipsDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.CourseBaseInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.CourseNameAndIdDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.VipClassDetailDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.biz.erp.service.ErpCourseService;
import com.ixtavan.tianxiao.biz.erp.service.ErpStudentService;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.service.ExcelCourseExportService;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dto.IdNameDto;
import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.enums.CourseConsumeRuleEnum;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseConsumeRuleService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sal.room.service.ClassRoomService;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ErpCourseServiceImpl implements ErpCourseService {

    private static final Logger log = LoggerFactory.getLogger(ErpCourseServiceImpl.class);

    /**
     * Name returned by getAccountName when a positive or negative cascade id cannot be resolved to
     * a usable account and credential; a null or zero id takes the organization contact path
     * instead.
     */
    private static final String DEFAULT_CLASS_MASTER = "未设置";

    /**
     * Column labels used by export when ChargeUnit.isByTime returns false; it has ten entries and
     * differs from hourExportHeader only in the last three labels.
     */
    private static final List<String> timeExportHeader = Lists.newArrayList(
            "班级名称", "授课老师", "课程类型", "教室", "学员人数", "班级学员", "学员电话", "排课课次", "已上课次", "剩余课次");

    /**
     * Column labels used by export when ChargeUnit.isByTime returns true; its order must match the
     * columns that ExcelCourseExportService.createCourseSheet writes for each student row.
     */
    private static final List<String> hourExportHeader = Lists.newArrayList(
            "班级名称", "授课老师", "课程类型", "教室", "学员人数", "班级学员", "学员电话", "排课课时", "已上课时", "剩余课时");
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private CourseTeacherService courseTeacherService;
    @Resource
    private TXCascadeAccountDao cascadeAccountDao;
    @Resource
    private ClassRoomService classRoomService;
    @Resource
    private TXCascadeCredentialDao credentialDao;
    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgCourseService orgCourseService;
    @Resource
    private ErpStudentService erpStudentService;
    @Resource
    private OrgCourseConsumeRuleDao orgCourseConsumeRuleDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Resource
    private CourseStudentService courseStudentService;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private TxAccountPermissionService permissionService;
    @Resource
    private OrgLessonSignDao orgLessonSignDao;
    @Resource
    private OrgCourseConsumeRuleService orgCourseConsumeRuleService;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    @Resource
    private CourseLessonService courseLessonService;
    @Resource
    private KexiaoApiService kexiaoApiService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CourseBaseInfoDto getCourseDetailById(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "illegal orgId");
        Preconditions.checkArgument(courseId != null && courseId > 0, "illegal courseId");

        CourseBaseInfoDto orgCourseInfoDto = new CourseBaseInfoDto();
        OrgCourse course = null;
        if (courseId != null && courseId > 0) {
            course = orgCourseDao.getById(courseId);
            if (course != null) {
                orgCourseInfoDto.setCourseNumber(course.getNumber());
                orgCourseInfoDto.setCourseId(courseId);
                orgCourseInfoDto.setCourseName(course.getName());
                orgCourseInfoDto.setCoursePrice(course.getPrice());
                orgCourseInfoDto.setAddress(course.getAddress());
                orgCourseInfoDto.setStartTime(course.getBeginTime());
                orgCourseInfoDto.setEndTime(course.getEndTime());
                orgCourseInfoDto.setCourseType(course.getCourseType());
                // A null freq on the course is reported as zero total lessons so the DTO never
                // carries a null count.
                orgCourseInfoDto.setTotalLessons(course.getFreq() == null ? 0 : course.getFreq());
                orgCourseInfoDto.setTeacherInfo(getCourseTeacherTips(orgId, courseId));
                orgCourseInfoDto.setClassMaster(getAccountName(orgId, course.getCascadeId()));
                orgCourseInfoDto.setRoomInfo(getCourseRoomTips(orgId, courseId));
                // The meaning of finished lessons depends on the charge unit: for hourly courses
                // it is the summed length of finished lessons from getFinishedLessonMinute,
                // otherwise the number of finished lessons.
                if (course.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()) {
                    orgCourseInfoDto.setFinishedLessons(getFinishedLessonMinute(orgId, courseId));
                } else {
                    orgCourseInfoDto.setFinishedLessons(getFinishedLessonCount(orgId, courseId));
                }
                orgCourseInfoDto.setStudentCount(getCourseStudentCount(orgId, courseId));
                orgCourseInfoDto.setChargeType(course.getChargeType());
                orgCourseInfoDto.setChargeUnit(course.getChargeUnit());
                // Placeholder label kept when the course has no consume rule; otherwise it is
                // replaced by the rule's description and the rule id is also set.
                String consumRuleName = "未设置课消规则";

                OrgCourseConsumeRule courseConsumRule = orgCourseConsumeRuleDao.getRuleByCourseId(orgId, courseId);
                if (courseConsumRule != null) {
                    orgCourseInfoDto.setConsumRuleId(courseConsumRule.getId());
                    int consumVal = courseConsumRule.getRuleValue();
                    consumRuleName = CourseConsumeRuleEnum.getRuleDescByValue(consumVal);
                }
                orgCourseInfoDto.setConsumeRuleName(consumRuleName);
                orgCourseInfoDto.setMaxStudent(course.getMaxStudent());

            }
        }
        log.info("ErpCourseServiceImpl.getCourseDetailById.orgId:{}, courseId:{}, data:{}",
                orgId, courseId, orgCourseInfoDto);
        return orgCourseInfoDto;
    }

    @Override
    public VipClassDetailDto getVipClassDetailById(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "illegal orgId");
        Preconditions.checkArgument(courseId != null && courseId > 0, "illegal courseId");

        VipClassDetailDto vipClassDetailDto = new VipClassDetailDto();
        OrgCourse classInfo = orgCourseDao.getById(courseId);
        if (classInfo == null || classInfo.getIsClass() != CourseTypeEnum.IS_CLASS_TRUE.getCode() 
						|| classInfo.getIsDel() == DeleteStatus.DELETED.getValue()) {
            throw new BussinessException(CommonErrorCode.NOT_FOUND, "班级不存在或已被删除");
        }

        // The parent course is loaded only to get its id for the consume rule lookup below,
        // because the rule is stored against the parent rather than the class.
        OrgCourse orgCourseInfo = orgCourseDao.getById(classInfo.getParentId());
        vipClassDetailDto.setCourseId(classInfo.getId());
        vipClassDetailDto.setClassName(classInfo.getName());
        vipClassDetailDto.setTeacherInfo(getCourseTeacherTips(orgId, classInfo.getId()));
        vipClassDetailDto.setRoomInfo(getCourseRoomTips(orgId, classInfo.getId()));
        vipClassDetailDto.setClassMaster(getAccountName(orgId, classInfo.getCascadeId()));
        // For a one-to-one class the first student row stands for the class; with no student rows,
        // finished and total lessons stay unset.
        OrgStudentCourse course = getOneToOne(orgId, courseId);
        if (course != null) {
            KexiaoStatistics statistics = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, course.getUserId(), courseId);
            // Both statistics values are narrowed to int by the casts.
            vipClassDetailDto.setFinishedLessons((int) statistics.getKexiaoNumber());
            vipClassDetailDto.setTotalLessons((int) statistics.getBuyNumber());
        }
        vipClassDetailDto.setCoursePrice(classInfo.getPrice() == null ? 0.0 : classInfo.getPrice().doubleValue());
        vipClassDetailDto.setCreateTime(classInfo.getCreateTime());
        vipClassDetailDto.setStudentCount(getCourseStudentCount(orgId, courseId));
        // Status is 1 when the class has no students and 0 otherwise, e.g. a count of 0 gives
        // status 1.
        vipClassDetailDto.setStudentStatus((vipClassDetailDto.getStudentCount() == 0 ? 1 : 0));
        vipClassDetailDto.setTotalPrice(0D);
        vipClassDetailDto.setAddress(classInfo.getAddress());
        OrgCourseConsumeRule courseConsumRule =
                orgCourseConsumeRuleDao.getRuleByCourseId(orgId, orgCourseInfo.getId());
        if (courseConsumRule != null) {
            int consumeVal = courseConsumRule.getRuleValue();
            vipClassDetailDto.setConsumeRuleId(consumeVal);
            vipClassDetailDto.setConsumeRuleName(CourseConsumeRuleEnum.getRuleDescByValue(consumeVal));
            vipClassDetailDto.setChargeType(classInfo.getChargeType());
            vipClassDetailDto.setChargeUnit(classInfo.getChargeUnit());
        } else {
            // A class whose parent course has no consume rule is rejected outright instead of
            // returning a partial view.
            throw new BussinessException(CommonErrorCode.NOT_FOUND, "课消规则未设置");
        }
        return vipClassDetailDto;
    }

    /**
     * 获取一对一信息
     *
     * @param orgId
     * @param courseId
     * @return
     */
    private OrgStudentCourse getOneToOne(Long orgId, Long courseId) {
        // Returns the first student-course row for the course, or null when there are none;
        // callers treat that row as the single student of a one-to-one class.
        List<OrgStudentCourse> list = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        OrgStudentCourse studentCourse = list.get(0);
        return studentCourse;
    }

    /**
     * 获取一对一购买总长度
     *
     * @param orgId
     * @param courseId
     * @return
     */
    private Integer getFinishedVipBuyLength(Long orgId, Long courseId) {
        // Reads the purchased lesson count from the first student-course row, returning 0 when the
        // course has no students.
        List<OrgStudentCourse> list = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }
        OrgStudentCourse studentCourse = list.get(0);
        return studentCourse.getLessonCount();
    }

    /**
     * 计算一对一已上总长度
     *
     * @param orgId
     * @return
     */
    private Integer getFinishedVipLessonLength(Long orgId, Long courseId) {
        // The DAO returns a map from course id to a map of per-lesson lengths; only this course's
        // inner map is summed, and a missing entry counts as 0.
        Map<Long, Map<Long, Integer>> finishLessonLengthMap = orgClassLessonDao
                .getFinishLessonLengthMap(orgId, Arrays.asList(courseId), DeleteStatus.NORMAL.getValue());
        Map<Long, Integer> fMap = finishLessonLengthMap.get(courseId);
        int finish = fMap != null ? intSum(fMap.values()) : 0;
        return finish;
    }

    /**
     * 计算一对一已上课节数
     *
     * @param orgId
     * @param courseId
     * @param parentCourseId
     * @return
     */
    private Integer getFinishedVipLessonCount(Long orgId, Long courseId, Long parentCourseId) {
        // Counts signed lessons of a one-to-one class using the consume rule value of its parent
        // course; the rule lookup result is dereferenced directly, so a rule must exist for
        // parentCourseId.
        OrgCourseConsumeRule orgCourseConsumeRule = orgCourseConsumeRuleDao.getRuleByCourseId(orgId, parentCourseId);
        int ruleValue = orgCourseConsumeRule.getRuleValue();
        int count = orgLessonSignDao.getVipLessonSignCount(orgId, courseId, ruleValue);
        return count;
    }

    /**
     * Resolves a class master display name: a positive id yields the credential's name, or its
     * mobile when the name is null; a null or zero id yields the organization contact, or an empty
     * string when the contact is blank; any other outcome, including a negative id such as -1,
     * yields DEFAULT_CLASS_MASTER.
     */
    private String getAccountName(Long orgId, Integer cascadeId) {
        if (cascadeId != null && cascadeId > 0) {
            TXCascadeAccount cascadeAccount = cascadeAccountDao.getById(cascadeId);
            // An account that is missing, flagged deleted or has status 1 is only logged, and the
            // method falls through to DEFAULT_CLASS_MASTER.
            if (cascadeAccount == null || cascadeAccount.getIsdel() == 1 ||
                    cascadeAccount.getStatus() == 1) {
                log.warn("[Wechat] Message TXCascadeAccount is invalidate.cascadeAccount={}", cascadeAccount);
            } else {
                TXCascadeCredential credential =
                        credentialDao.getTXCascadeCredentialByCredentialId(cascadeAccount.getCredentialId());
                if (credential != null) {
                    return credential.getName() == null ? credential.getMobile() : credential.getName();
                } else {
                    log.error("[Wechat] Message TXCascadeCredential is invalidate.credentialId="
                            + cascadeAccount.getCredentialId());
                }
            }
        } else if (cascadeId == null || cascadeId == 0) {
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue(), "contacts");
            return orgInfo != null && StringUtils.isNotBlank(orgInfo.getContacts()) ? orgInfo.getContacts() : "";
        }
        return DEFAULT_CLASS_MASTER;
    }

    @SuppressWarnings("unchecked")
    private CommonInfoTipsDto getCourseRoomTips(Long orgId, Long courseId) {
        List<ClassRoomDto> data = classRoomService.listOrgCourseRooms(orgId, courseId);
        CommonInfoTipsDto tips = null;
        if (CollectionUtils.isNotEmpty(data)) {
            tips = new CommonInfoTipsDto();
            int count = data.size();
            Set<String> names = BaseUtils.getPropertiesList(data, "roomName");
            tips.setCount(count);
            tips.setNames(names);
        }
        log.info("getCourseRoomTips.tips:{}", tips);
        return tips;
    }

    @SuppressWarnings("unchecked")
    private CommonInfoTipsDto getCourseTeacherTips(Long orgId, Long courseId) {
        List<TeacherResponseDto> data = courseTeacherService.listCourseTeacher(orgId, courseId);
        CommonInfoTipsDto tips = null;
        if (CollectionUtils.isNotEmpty(data)) {
            tips = new CommonInfoTipsDto();
            int count = data.size();
            Set<String> names = BaseUtils.getPropertiesList(data, "teacherName");
            tips.setCount(count);
            tips.setNames(names);
        }
        log.info("getCourseTeacherTips.tips:{}", tips);
        return tips;
    }

    private int getCourseStudentCount(Long orgId, Long courseId) {
        // The count is the size of the id list the DAO returns for the course with the third
        // argument 0; a null or empty list gives 0.
        List<Long> studentIds = orgStudentCourseDao.getStudents(orgId, courseId, 0);
        return CollectionUtils.isNotEmpty(studentIds) ? studentIds.size() : 0;
    }

    private int getFinishedLessonMinute(Long orgId, Long courseId) {
        int finishedLessonCount = 0;
        // Sums the lengths of every finished lesson of the course, e.g. finished lessons of 90 and
        // 60 give 150; no entry for the course gives 0.
        Map<Long, Map<Long, Integer>> finishLessonLengthMap = orgClassLessonDao
                .getFinishLessonLengthMap(orgId, Arrays.asList(courseId), DeleteStatus.NORMAL.getValue());
        Map<Long, Integer> lengthMap = finishLessonLengthMap.get(courseId);
        finishedLessonCount = lengthMap != null ? intSum(lengthMap.values()) : 0;
        return finishedLessonCount; 
    }

    private int getFinishedLessonCount(Long orgId, Long courseId) {
        int finishedLessonCount = orgClassLessonDao.getFinishLessonCount(orgId, courseId, DeleteStatus.NORMAL.getValue());
        return finishedLessonCount;
    }

    /**
     * Adds up the values, returning 0 for a null or empty collection, e.g. {45, 60} gives 105.
     */
    private Integer intSum(Collection<Integer> values) {
        int sum = 0;
        if (CollectionUtils.isNotEmpty(values)) {
            for (Integer value : values) {
                sum += value;
            }
        }
        return sum;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long saveOrUpdateCourse(Long orgId, OrgCourseInfoPcDto course) {
        Long courseId = orgCourseService.saveOrUpdateCourse(orgId, course, true, true);
        // A null or non-positive id means the course itself was not stored, so nothing else is
        // attempted.
        if (courseId == null || courseId <= 0) {
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "保存课程失败");
        }

        // 保存教室
        // 保存学生
        List<Long> roomIds = Lists.newArrayList();
        List<Long> studentIds = Lists.newArrayList();
        // Room and student ids arrive as JSON array strings; blank strings leave empty lists,
        // which are still passed to the save calls below, and any parse failure becomes a
        // parameter error.
        try {
            if (StringUtils.isNoneBlank(course.getRoomIds())) {
                roomIds = JacksonUtil.str2List(course.getRoomIds(), Long.class);
            }
            if (StringUtils.isNoneBlank(course.getStudentIds())) {
                studentIds = JacksonUtil.str2List(course.getStudentIds(), Long.class);
            }
        } catch (Exception e) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "教室、学生参数错误");
        }

        classRoomService.saveCourseRooms(orgId, courseId, roomIds);
        erpStudentService.saveCourseStudents(orgId, courseId, studentIds);

        // 保存班主任
        if (course.getCascadeId() != null) {
            Integer curCascadeId = TianxiaoPCContext.getTXCascadeId();

            // 后台可以直接保存
            if (curCascadeId != null && curCascadeId > 0) {
                boolean hasPermission = permissionService.checkPermission(orgId, curCascadeId, DeviceType.PC, TXPermissionConst.DISTRIBUTE_CLASSMANAGER.getPCode());
                if (hasPermission == false) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "没有分配班主任的权限");
                }
            }

            OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId, "id", "cascadeId");

            // Request value 0 is stored as 0, which getAccountName shows as the organization
            // contact; any negative value is normalised to -1, which it shows as
            // DEFAULT_CLASS_MASTER.
            if (course.getCascadeId() == 0l) {
                orgCourse.setCascadeId(0);
            } else if (course.getCascadeId() < 0l) {
                orgCourse.setCascadeId(-1);
            } else {
                // 检测是否在同一机构且删除
                TXCascadeAccount cascadeAccount = cascadeAccountDao.getByIdAndOrgId(course.getCascadeId().intValue(), orgId.intValue());
                if (cascadeAccount == null
                        || cascadeAccount.getCredentialId() == null || cascadeAccount.getCredentialId() <= 0) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号异常");
                }

                // 检测当前credentialId是否有效
                TXCascadeCredential txCascadeCredential = credentialDao.getTXCascadeCredentialByCredentialId(cascadeAccount.getCredentialId());
                if (txCascadeCredential == null) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号异常");
                }
                orgCourse.setCascadeId(cascadeAccount.getId());
            }
            // Only the cascadeId column is written, so the course fields saved earlier by
            // orgCourseService are not overwritten.
            orgCourseDao.update(orgCourse, false, "cascadeId");
        }
        return courseId;
    }

    @Override
    public List<CourseNameAndIdDto> fuzzyQuery(Long orgId, String courseName, Integer type, PageDto pageDto) {
        Set<Long> courseIds = new HashSet<>();//托管老师账号下的课程ID集合
        if (TianxiaoPCContext.getTXCascadeId() != null) {
            TXCascadeAccount txCascadeAccount = cascadeAccountDao.getById(TianxiaoPCContext.getTXCascadeId());
            // A cascade id in the context with no matching account is treated as an error rather
            // than as the main account.
            if (txCascadeAccount == null)
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
            if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                courseLessonService.handleStaffCourseIds(orgId, TianxiaoPCContext.getTXCascadeId(), courseIds);//获取托管老师下的所有班级课程
                if (courseIds.isEmpty()) {
                    return Lists.newArrayList();
                }
            }
        }
        // The account number used for the query comes from the organization id in the request
        // context, not from the orgId parameter.
        OrgAccount orgAccount = orgAccountDao.getById(TianxiaoPCContext.getOrgId());
        List<OrgCourse> courses = orgCourseDao.fuzzyQueryByCourseType(orgAccount.getNumber(), courseName, courseIds, type, pageDto);
        List<CourseNameAndIdDto> data = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(courses)) {
            // Each OrgCourse is mapped to a DTO holding only id, name, course type and finish
            // status, keeping the query's order.
            data = (List<CourseNameAndIdDto>) CollectionUtils.collect(courses, new Transformer() {
                @Override
                public Object transform(Object input) {
                    CourseNameAndIdDto dto = new CourseNameAndIdDto();
                    OrgCourse course = (OrgCourse) input;
                    dto.setId(course.getId());
                    dto.setName(course.getName());
                    dto.setCourseType(course.getCourseType());
                    dto.setFinishStatus(course.getFinishStatus());
                    return dto;
                }
            });
        }
        return data;
    }

    @Override
    public OrgCourseInfoPcDto getOrgCourseInfoPc(Long orgId, Long courseId)
            throws IllegalAccessException, InvocationTargetException {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        OrgAccount orgAccount = orgAccountDao.getById(orgId, "isDel", "mobile");
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue(), "contacts");
        // The organization must exist, must not be deleted and must have an info record, because
        // its contacts value is the class master name fallback further down.
        if (orgAccount == null || orgAccount.getIsDel() == DeleteStatus.DELETED.getValue() || orgInfo == null) {
            throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
        }
        OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId, "id", "cascadeId", "chargeUnit");
        if (orgCourse == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构id错误");
        }
        OrgCourseInfoPcDto courseDto = new OrgCourseInfoPcDto();
        OrgCourseInfoDto courseInfo = orgCourseService.getOrgCourseInfo(orgId, courseId);
        if (courseInfo == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "参数错误");
        }
        // BeanUtils.copyProperties copies from courseInfo into courseDto; matching property names
        // are copied by reflection, which is why this method declares IllegalAccessException and
        // InvocationTargetException.
        BeanUtils.copyProperties(courseDto, courseInfo);
        List<ClassRoomDto> rooms = classRoomService.listOrgCourseRooms(orgId, courseId);

        List<IdNameDto> roomList = Lists.newArrayList();
        for (ClassRoomDto room : rooms) {
            IdNameDto roomDto = new IdNameDto();
            // Room ids are narrowed to int to fit IdNameDto.
            roomDto.setId(room.getRoomId().intValue());
            roomDto.setName(room.getRoomName());
            roomList.add(roomDto);
        }
        courseDto.setRooms(roomList);
        courseDto.setTotalLessons(courseInfo.getFreq() == null ? 0 : courseInfo.getFreq());

        Integer lessonCount = orgClassLessonDao.getLessonCount(orgId, courseId, 0);
        Map<Long, Map<Long, Integer>> lessonLength = orgClassLessonDao.
                getLessonLengthMap(orgId, Arrays.asList(courseId), DeleteStatus.NORMAL.getValue());
        Map<Long, Integer> map = lessonLength.get(courseId);
        // Hourly courses report scheduled lessons as the sum of lesson lengths, e.g. lessons of 90
        // and 60 give 150; other courses report the lesson count, with null treated as 0.
        if (orgCourse.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()) {
            courseDto.setScheduleLessons(map != null ? intSum(map.values()) : 0);
        } else {
            courseDto.setScheduleLessons(lessonCount == null ? 0 : lessonCount);
        }

        List<PersonBaseDto> students = courseStudentService.getCourseStudentsBase(orgId, courseId);
        courseDto.setStudents(students);

        List<TeacherResponseDto> teachers = courseInfo.getTeachers();
        List<PersonBaseDto> teacherList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(teachers)) {
            for (TeacherResponseDto teacher : teachers) {
                PersonBaseDto teacherDto = new PersonBaseDto();
                teacherDto.setId(teacher.getTeacherId());
                teacherDto.setName(teacher.getTeacherName());
                teacherDto.setAvatarUrl(teacher.getAvatar());
                teacherList.add(teacherDto);
            }
        }
        courseDto.setCourseTeachers(teacherList);

        // Class master mapping: null or 0 gives id 0 with the organization contact name, -1 is
        // passed through as -1, and any other id is looked up within this organization.
        if (orgCourse.getCascadeId() != null && orgCourse.getCascadeId() != 0) {
            if (orgCourse.getCascadeId() == -1) {
                courseDto.setCascadeId(-1l);
            } else {
                TXCascadeAccount cascadeAccount = cascadeAccountDao.getByIdAndOrgId(orgCourse.getCascadeId(), orgId.intValue());
                // An id that no longer matches an account in this organization is shown as the
                // organization contact, the same as id 0.
                if (cascadeAccount == null) {
                    courseDto.setCascadeId(0l);
                    courseDto.setCascadeName(orgInfo.getContacts());
                } else {
                    // With no positive credential id, no cascade fields are set; with a credential
                    // id, the account id is set even when the credential record is missing, but
                    // the name and avatar are set only when it exists.
                    if (cascadeAccount.getCredentialId() != null && cascadeAccount.getCredentialId() > 0) {
                        TXCascadeCredential cascadeCredential = credentialDao.getTXCascadeCredentialByCredentialId(cascadeAccount.getCredentialId());
                        courseDto.setCascadeId(cascadeAccount.getId().longValue());
                        if (cascadeCredential != null) {
                            courseDto.setCascadeName(cascadeCredential.getName());
                            if (StringUtils.isNoneBlank(cascadeCredential.getAvatar())) {
                                courseDto.setCascadeAvatarUrl(cascadeCredential.getAvatar());
                            } else {
                                // A credential without an avatar gets a fixed default image
                                // address so the form always has a picture to show.
                                courseDto.setCascadeAvatarUrl("https://imgs.example/21565943_l6z55rbz.png");
                            }
                        }
                    }
                }
            }
        } else {
            courseDto.setCascadeId(0l);
            courseDto.setCascadeName(orgInfo.getContacts());
        }

        return courseDto;
    }

    @Override
    public void exportCourseInfo(HttpServletRequest request, HttpServletResponse response, Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "illegal orgId");
        Preconditions.checkArgument(courseId != null && courseId > 0, "illegal courseId");
        OrgCourse course = orgCourseDao.getById(courseId);
        if (course == null || course.getIsDel() == DeleteStatus.DELETED.getValue()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在或已被删除!");
        }

        ExportCourseInfoDto data = getExportCourseInfo(orgId, course);
        export(request, response, data);

    }

    /**
     * Gathers everything the sheet needs: type label, comma-joined teacher and room names, the
     * student rows with lesson statistics, the student count and the charge unit used to pick the
     * header.
     */
    private ExportCourseInfoDto getExportCourseInfo(Long orgId, OrgCourse course) {
        ExportCourseInfoDto data = new ExportCourseInfoDto();
        data.setCourseId(course.getId());
        data.setCourseName(course.getName());
        // Any course type other than the class code is labelled with the one-to-one message.
        data.setCourseType(course.getCourseType() == CourseTypeEnum.COURSE_TYPE_CLASS.getCode() ?
                CourseTypeEnum.COURSE_TYPE_CLASS.getMsg() : CourseTypeEnum.COURSE_TYPE_1v1.getMsg());
        //授课老师
        CommonInfoTipsDto teacherDto = getCourseTeacherTips(orgId, course.getId());
        // Teachers and rooms stay unset when the tip helpers return null, because those helpers
        // return null for an empty list.
        if (teacherDto != null && !CollectionUtils.isEmpty(teacherDto.getNames())) {
            data.setTeachers(StringUtils.join(teacherDto.getNames(), ","));
        }
        //教室
        CommonInfoTipsDto classRoomDto = getCourseRoomTips(orgId, course.getId());
        if (classRoomDto != null && !CollectionUtils.isEmpty(classRoomDto.getNames())) {
            data.setClassRooms(StringUtils.join(classRoomDto.getNames(), ","));
        }
        //班级学员
        List<CourseStudent> courseStudents = getCourseStudents(orgId, course.getId());
        data.setStudentList(courseStudents);
        //学员人数
        data.setStudentCount(CollectionUtils.isEmpty(courseStudents) ? 0 : courseStudents.size());
        data.setChargeUnit(course.getChargeUnit());
        return data;
    }

    /**
     * Builds one export row per student whose course status is 0 and who is returned by the
     * student query, attaching lesson statistics when the consumption service has them.
     */
    private List<CourseStudent> getCourseStudents(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");

        List<CourseStudent> result = new ArrayList<>();
        List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);
        if (CollectionUtils.isEmpty(courseStudents)) {
            return result;
        }

        List<Long> normalStudents = Lists.newArrayList();
        for (OrgStudentCourse orgStudentCourse : courseStudents) {
            // Only status 0 rows are kept; if none remain, the method returns an empty list
            // without querying students or statistics.
            if (orgStudentCourse.getStatus() == 0) {
                normalStudents.add(orgStudentCourse.getUserId());
            }
        }
        if (CollectionUtils.isEmpty(normalStudents)) {
            return result;
        }
        // Only id, name, userId and mobile are loaded, which are the fields the rows below need.
        List<OrgStudent> orgStudents = orgStudentDao.getStudents(orgId, normalStudents, "", DeleteStatus.NORMAL.getValue(),
                null, "id", "name", "userId", "mobile");
        if (CollectionUtils.isNotEmpty(orgStudents)) {
            Set<Long> queryStudents = BaseUtils.getPropertiesList(orgStudents, "userId");
            // Statistics are fetched in one call for all the students and keyed by userId, which
            // is why the lookup below uses getUserId rather than the student id.
            Map<Long, KexiaoStatistics> statMap = kexiaoApiService.queryKexiaoStatByClassIdAndUserIds(orgId, courseId, queryStudents);
            for (OrgStudent orgStudent : orgStudents) {
                KexiaoStatistics stat = statMap.get(orgStudent.getUserId());
                CourseStudent dto = new CourseStudent();
                dto.setStudentId(orgStudent.getId());
                dto.setStudentName(orgStudent.getName());
                dto.setMobile(orgStudent.getMobile());
                // A student with no statistics entry is still exported, with the lesson fields
                // left at their defaults.
                if (stat != null) {
                    //排课课时（课日）
                    dto.setTotalLessons((int) stat.getArrangeNumber());
                    //剩余课时（课日）
                    dto.setLeftLessons((int) stat.getLeftNumber());
                    //完课课时（课日）
                    dto.setFinishLessons((int) stat.getKexiaoNumber());
                }
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Writes the data to a streaming workbook and sends it as the response attachment named after
     * the course; any failure while building or sending is logged and rethrown as a business
     * error.
     */
    private void export(HttpServletRequest request, HttpServletResponse response, ExportCourseInfoDto data) {
        String fileName = data.getCourseName() + "-班级导出信息.xlsx";
        SXSSFWorkbook workbook = null;
        try {
            // The streaming workbook keeps a window of 200 rows in memory and flushes older rows
            // to temporary storage, which keeps memory use bounded for large rosters.
            workbook = new SXSSFWorkbook(200);
            HashMap cellStyleMap = new HashMap<>();
            List<ExportField> exportFields = Lists.newArrayList();
            List<String> exportHeader = null;
            // The header list is chosen from the charge unit: hourExportHeader when
            // ChargeUnit.isByTime is true, timeExportHeader otherwise.
            if (ChargeUnit.isByTime(data.getChargeUnit())) {
                exportHeader = hourExportHeader;
            } else {
                exportHeader = timeExportHeader;
            }
            for (String header : exportHeader) {
                // Every column gets the same format string and width, so the header list alone
                // decides the number and order of columns.
                exportFields.add(new ExportField(header, "@", 5120));
            }
            ExcelCourseExportService.createCourseSheet(workbook, "班级信息", cellStyleMap, exportFields, data);
            ExcelCourseExportService.exportExcel(request, response, workbook, fileName);
            log.debug("export course info success");
        } catch (Exception e) {
            log.error("export course info catch exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
        } finally {
            // The workbook is closed in finally so its resources are released whether or not the
            // export succeeded; a close failure is only logged.
            try {
                workbook.close();
            } catch (IOException e) {
                log.error("close workbook catch error:", e);
            }
        }

    }
}
