/*
 * Builds read-only dashboard figures for teachers, their classes and their students, and exports
 * them into an Excel template. Every org-wide query starts from getOrgIds, which gives either the
 * selected org or the login org plus its sub-accounts. It then collects teacher user ids and the
 * lesson ids in the requested time window, and asks the DAOs for sums and counts keyed by lesson,
 * course or student. Sign-in figures use status codes 1, 2 and 3, and the not-signed-in count is
 * whatever remains of the expected attendances. Paged lists put the total count on the PageDto
 * before fetching the page. downloadExcel turns the teacher, class and student tree from
 * getExcelData into a flat summary sheet and a sheet with merged cells.
 */
package com.ixtavan.tianxiao.biz.dashboard.service.impl;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.classdetail.ClassDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.classdetail.ClassDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.excel.ClassDataDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.excel.StudentDataDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.excel.TeacherDataDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.ClassDetailParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.SignInStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.TeacherDetailParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.TeacherListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.TeacherSearchParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherdetail.TeacherDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherdetail.TeacherDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist.TeacherListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist.TeacherListStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist.TeacherSearchDto;
import com.ixtavan.tianxiao.biz.dashboard.service.DashboardKeXiaoV1Service;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ExcelUtils;
import com.ixtavan.tianxiao.util.storage.StorageUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose only fields are the logger and the DAOs injected by field injection.
 * Methods share no request state between calls; each one rebuilds its own maps from DAO results.
 */
@Service
public class DashboardKeXiaoV1ServiceImpl implements DashboardKeXiaoV1Service {
    private static final Logger log = LoggerFactory.getLogger(DashboardKeXiaoV1ServiceImpl.class);
    
    @Autowired
    private OrgInfoDao orgInfoDao;
    
    @Autowired
    private OrgAccountDao orgAccountDao;
    
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;
    
    @Autowired
    private OrgStudentDao orgStudentDao;
    
    @Autowired
    private OrgTeacherLessonDao orgTeacherLessonDao;
    
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    
    @Autowired
    private OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;
    
    @Autowired
    private OrgLessonSignDao orgLessonSignDao;
    
    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    
    @Autowired
    private TeacherDao teacherDao;
    
    @Autowired
    private OrgCourseDao orgCourseDao;
    
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    
    @Autowired
    private StorageDao storageDao;
    
    /**
     * Returns a new mutable ArrayList holding just the given element, so callers can add to it
     * afterwards.
     */
    static <T> List<T> getArrayList(T obj) {
        List<T> list = new ArrayList<T>();
        list.add(obj);
        return list;
    }
    
    /**
     * Treats the number of student-lesson rows for the given lessons as the expected attendance
     * count, then splits it by sign status. When that count is zero, the DTO comes back with none
     * of its setters called, so its fields keep whatever defaults the DTO class has.
     */
    SignInStatisticsDto getSignInStatisticsDto(List<Long> lessonIds) {
        Integer originalSigninCount = orgStudentLessonDao.countLessonStudent(lessonIds);
        SignInStatisticsDto dto = new SignInStatisticsDto();
        // Only when at least one student belongs to these lessons is the status breakdown queried;
        // the null second argument is passed to the DAO as is.
        if (originalSigninCount > 0) {
            Map<Integer, Integer> signInStatusMap = orgLessonSignDao.mapKeyStatusValueCount(lessonIds, null);

            // sign status: 1 signed in, 2 asked for leave, 3 absent
            dto.setOriginalSigninCount(originalSigninCount);
            // A status with no sign records is absent from the map, and MapUtils.getInteger then
            // falls back to 0.
            dto.setSigninCount(MapUtils.getInteger(signInStatusMap, 1, 0));
            dto.setAskForLeaveCount(MapUtils.getInteger(signInStatusMap, 2, 0));
            dto.setAbsenteeismcCount(MapUtils.getInteger(signInStatusMap, 3, 0));
            // The remainder of expected minus recorded statuses, e.g. 10 expected with 6 signed
            // in, 1 on leave and 1 absent gives 2 not signed in.
            dto.setNotSigninCount(dto.getOriginalSigninCount() - dto.getSigninCount() - dto.getAskForLeaveCount() - dto.getAbsenteeismcCount());
        }
        return dto;
    }
    
    /**
     * Resolves which orgs a query covers. A selected org is used alone. Otherwise the login org
     * comes first, followed by every org returned as a slave of it. For example, login org 5 with
     * slaves 7 and 9 gives [5, 7, 9], while selecting org 7 gives [7].
     */
    public List<Long> getOrgIds(Long loginerOrgId, Long selectedOrgId) {
        List<Long> orgIds = new ArrayList<Long>();
        if (selectedOrgId != null) {
            orgIds.add(selectedOrgId);
        } else {
            orgIds.add(loginerOrgId);
            // The DAO takes an int master id, so the login org id is narrowed with intValue; a
            // null selectedOrgId together with a null loginerOrgId would fail here on unboxing.
            List<OrgSubAccount> subAccounts = orgSubAccountDao.getSlavesByMasterOrgId(loginerOrgId.intValue(), null);
            if (CollectionUtils.isNotEmpty(subAccounts)) {
                for (OrgSubAccount account : subAccounts) {
                    orgIds.add(account.getOrgId().longValue());
                }
            }
        }
        return orgIds;
    }
    
    /**
     * <p>教师搜索
     */
    @Override
    public List<TeacherSearchDto> teacherSearch(TeacherSearchParamDto param) {
        Long orgId = param.getOrgId();
        Long selectedOrgId = param.getSelectedOrgId();
        String teacherName = param.getTeacherName();
        Integer size = param.getSize();
        
        List<TeacherSearchDto> result = new ArrayList<TeacherSearchDto>();
        if (StringUtils.isBlank(teacherName)) {
            return result;
        }
        
        // The candidate pool is limited to teacher user ids registered in the resolved orgs, so a
        // matching name in another org is not returned.
        List<Long> orgIds = this.getOrgIds(orgId, selectedOrgId);
        PageDto pageDto = new PageDto();
        // Only the page size is set, so the DAO receives the size limit without a count or page
        // number from this method.
        pageDto.setPageSize(size);
        
        List<Long> teacherIds = orgTeacherDao.listTeacherUserIds(orgIds);
        
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            // The name filter and the page limit are both applied by the DAO; each hit becomes one
            // id and real-name pair, in the order the DAO returns them.
            List<Teacher> teachers = teacherDao.listTeacher(null, teacherIds, teacherName, pageDto);
            TeacherSearchDto dto = null;
            if (CollectionUtils.isNotEmpty(teachers)) {
                for (Teacher teacher : teachers) {
                    dto = new TeacherSearchDto();
                    dto.setTeacherId(teacher.getUserId());
                    dto.setTeacherName(teacher.getRealName());
                    result.add(dto);
                }
            }
        }
        return result;
    }
    
    /**
     * <p>获取教师列表page统计信息
     * @param param
     * @return
     */
    @Override
    @Transactional(readOnly = true)
    public TeacherListStatisticsDto getTeacherListStatisticsDto(TeacherListParamDto param) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        Long selectedOrgId = param.getSelectedOrgId();
        String teacherName = param.getTeacherName();
        
        List<Long> orgIds = this.getOrgIds(orgId, selectedOrgId);
        
        Long kexiaoTotalMoney = 0L;
        Integer teacherCount = 0;
        List<Long> teacherIds = orgTeacherDao.listTeacherUserIds(orgIds);
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            // A non-blank name replaces the id list with the ids of matching teachers only. The
            // list may become empty, which leaves the total at 0 and the teacher count at 0.
            if (StringUtils.isNotBlank(teacherName)) {
                List<Teacher> teachers = teacherDao.listTeacher(null, teacherIds, teacherName, null);
                teacherIds = new ArrayList<Long>();
                for ( Teacher teacher : teachers) {
                    teacherIds.add(teacher.getUserId());
                }
            }
            if (CollectionUtils.isNotEmpty(teacherIds)) {
                // The map is keyed by teacher user id, with each teacher's lesson ids in the
                // window; only its values are needed here, merged into a single list for one sum
                // query.
                Map<Long, List<Long>> teacherLessonsMap = orgTeacherLessonDao.getTeacherLessonByStartTime(startTime, endTime, teacherIds);
                
                List<Long> lessonIds = new ArrayList<Long>();
                if (MapUtils.isNotEmpty(teacherLessonsMap)) {
                    for (List<Long> values : teacherLessonsMap.values()) {
                        lessonIds.addAll(values);
                    }
                    kexiaoTotalMoney = orgStudentKexiaoRecordDao.sumAmountByLesson(lessonIds);
                }
            }
        }
        // The count comes from the id list after name filtering, not from the teachers who
        // actually had lessons.
        teacherCount = teacherIds.size();
        
        TeacherListStatisticsDto dto = new TeacherListStatisticsDto();
        dto.setKexiaoTotalMoney(kexiaoTotalMoney);
        // Integer division truncates, e.g. a total of 1000 over 3 teachers gives an average of
        // 333.
        if (teacherCount != 0L) {
            dto.setKexiaoTeacherAverageMoney(kexiaoTotalMoney / teacherCount);
        } else {
            dto.setKexiaoTeacherAverageMoney(0L);
        }
        return dto;
    }
    
    /**
     * <p>获取教师列表page
     * @param param
     * @return
     */
    @Transactional(readOnly = true)
    @Override
    public List<TeacherListDto> listTeacherListDto(TeacherListParamDto param, PageDto pageDto) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        Long selectedOrgId = param.getSelectedOrgId();
        String teacherName = param.getTeacherName();
        
        List<Long> orgIds = this.getOrgIds(orgId, selectedOrgId);
        // The org-info DAO takes int ids, so a parallel int list is built from the resolved org
        // ids.
        List<Integer> orgIdsInt = new ArrayList<>();
        for (Long obj : orgIds) {
            orgIdsInt.add(obj.intValue());
        }
        
        Integer count = 0;
        // The map of user id to org teacher serves three purposes: it supplies the candidate ids,
        // the teacher's org id for the org name, and the mobile number shown on each row.
        Map<Long, OrgTeacher> teacherMap = orgTeacherDao.mapKeyUserIdVauleTeacher(orgIds);
        Set<Long> teacherIds = teacherMap.keySet();
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            // The count applies the same name filter as the later list call, so the stored count
            // matches the number of rows that paging can reach.
            count = teacherDao.countTeacher(null, teacherIds, teacherName);
        }
        
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        // A count of zero covers both no teachers in the orgs and no name match, and returns
        // before the remaining queries run.
        if (count == 0) {
            log.info("listTeacherListDto - return - teacherUserIds is empty");
            return new ArrayList<TeacherListDto>();
        }
        
        List<TeacherListDto> result = new ArrayList<TeacherListDto>();
        List<Teacher> teachers = teacherDao.listTeacher(null, teacherIds, teacherName, pageDto);
        
        Map<Long, OrgInfo> orgInfoMap = new HashMap<Long, OrgInfo>();
        List<OrgInfo> orgs = orgInfoDao.getOrgInfos(orgIdsInt, new String[] {});
        for (OrgInfo orgInfo : orgs) {
            orgInfoMap.put(orgInfo.getOrgId().longValue(), orgInfo);
        }
        
        List<Long> teacherUserIds = new ArrayList<Long>();
        for (Teacher teacher : teachers) {
            teacherUserIds.add(teacher.getUserId());
        }

        // Lessons are looked up only for the teachers on this page, not for every teacher that
        // matched the count.
        Map<Long, List<Long>> teacherLessonsMap = orgTeacherLessonDao.getTeacherLessonByStartTime(startTime, endTime, teacherUserIds);
        Map<Long, Integer> lessonIdVsSignCountMap = new HashMap<Long, Integer>();
        Map<Long, OrgClassLesson> lessonMap = new HashMap<Long, OrgClassLesson>();
        List<Long> allLessonIds = new ArrayList<Long>();
        for (List<Long> obj : teacherLessonsMap.values()) {
            if(CollectionUtils.isNotEmpty(obj)) {
                allLessonIds.addAll(obj);
            }
        }
        // When no teacher on the page had lessons in the window, both maps stay empty and every
        // row takes the all-zero branch below.
        if (CollectionUtils.isNotEmpty(allLessonIds)) {
            // A lesson present in this map has at least one sign record. Only such lessons count
            // toward lesson times and minutes below.
            lessonIdVsSignCountMap = orgLessonSignDao.mapKeyLessonIdValueCount(allLessonIds);
            lessonMap = orgClassLessonDao.mapOrgClassLesson(allLessonIds);
        }
        
        for (Teacher teacher : teachers) {
            List<Long> lessonIds = teacherLessonsMap.get(teacher.getUserId());
            Long teacherOrgId = teacherMap.get(teacher.getUserId()).getOrgId();
            TeacherListDto dto = new TeacherListDto();
            
            dto.setTeacherId(teacher.getUserId());
            dto.setTeacherName(teacher.getRealName());
            dto.setOrgName(orgInfoMap.get(teacherOrgId).getShortName());
            dto.setMobile(teacherMap.get(teacher.getUserId()).getMobile());
            
            if (CollectionUtils.isEmpty(lessonIds)) {
                dto.setKexiaoMoney(0L);
                dto.setClassCount(0);
                dto.setLessonTimes(0);
                dto.setLessonMinute(0L);
                
                dto.setOriginalSigninCount(0);
                dto.setSigninCount(0);
                dto.setAskForLeaveCount(0);
                dto.setAbsenteeismcCount(0);
                dto.setNotSigninCount(0);
            } else {
                // Class count is the number of distinct course ids among all of the teacher's
                // lessons, but times and minutes count only lessons with sign records. For
                // example, lessons in courses A, A and B, where only the 45- and 60-minute ones
                // have sign records, give 2 classes, 2 lessons and 105 minutes.
                Set<Long> classIds = new HashSet<Long>();
                Long lessonMinute = 0L;
                Integer lessonTimes = 0;
                OrgClassLesson lesson = null;
                for (Long lessonId : lessonIds) {
                    lesson = lessonMap.get(lessonId);
                    classIds.add(lesson.getCourseId());
                    if (lessonIdVsSignCountMap.get(lesson.getId()) != null) {
                        lessonMinute += lesson.getDurationMinute();
                        lessonTimes++;
                    }
                }
                // The amount and the sign-in breakdown use every lesson of the teacher in the
                // window, including lessons without sign records. This costs two more DAO calls
                // per teacher on the page.
                dto.setKexiaoMoney(orgStudentKexiaoRecordDao.sumAmountByLesson(lessonIds));
                dto.setClassCount(classIds.size());
                dto.setLessonTimes(lessonTimes);
                dto.setLessonMinute(lessonMinute);
                
                SignInStatisticsDto signInStatisticsDto = getSignInStatisticsDto(lessonIds);
                dto.setOriginalSigninCount(signInStatisticsDto.getOriginalSigninCount());
                dto.setSigninCount(signInStatisticsDto.getSigninCount());
                dto.setAskForLeaveCount(signInStatisticsDto.getAskForLeaveCount());
                dto.setAbsenteeismcCount(signInStatisticsDto.getAbsenteeismcCount());
                dto.setNotSigninCount(signInStatisticsDto.getNotSigninCount());
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * <p>获取教师详情page统计信息
     */
    @Override
    @Transactional(readOnly = true)
    public TeacherDetailStatisticsDto getTeacherDetailStatisticsDto(TeacherDetailParamDto param) {
        Long teacherId = param.getTeacherId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        
        // The teacher row and its org link are both looked up by user id, and the org name comes
        // from the org teacher's org id.
        Teacher teacher = teacherDao.getByUserId(teacherId, new String[] {});
        OrgTeacher orgTeacher = orgTeacherDao.getByUserId(teacherId);
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgTeacher.getOrgId().intValue(), new String[] {});
        
        Long kexiaoTotalMoney = 0L;
        Long lessonMinute = 0L;
        Integer lessonTimes = 0;
        
        List<Long> lessonIds = orgTeacherLessonDao.getTeacherLessonIdsByStartTime(startTime, endTime, teacher.getUserId());
        List<Long> lessonIdsFiltrate = new ArrayList<Long>();
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            // Lessons without any sign record are dropped. The filtered list drives the amount,
            // the minutes and the lesson count, so all three describe the same lessons.
            Map<Long, Integer> lessonIdVsSignInCountMap = orgLessonSignDao.mapKeyLessonIdValueCount(lessonIds);
            for (Long lessonId : lessonIds) {
                if (lessonIdVsSignInCountMap.get(lessonId) != null) {
                    lessonIdsFiltrate.add(lessonId);
                }
            }
        }
        
        if (CollectionUtils.isNotEmpty(lessonIdsFiltrate)) {
            kexiaoTotalMoney = orgStudentKexiaoRecordDao.sumAmountByLesson(lessonIdsFiltrate);
            // The DAO's summed duration is divided by 60 with integer division, e.g. 150 becomes
            // 2, so any remainder is dropped.
            lessonMinute = orgClassLessonDao.sumLessonDuration(lessonIdsFiltrate)/60;
            lessonTimes = lessonIdsFiltrate.size();
        }
        

        // The avatar field is used as a storage id. When no storage record is found the URL stays
        // null, and the DTO carries a null head image.
        Storage storage = (Storage) storageDao.getById(teacher.getAvatar(), new String[] {});
        String avatarUrl = null;
        if (storage != null) {
            avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
        }
        
        TeacherDetailStatisticsDto result = new TeacherDetailStatisticsDto();
        result.setHeadImgUrl(avatarUrl);
        result.setTeacherName(teacher.getRealName());
        result.setGender(teacher.getSex());
        result.setOrgName(orgInfo.getShortName());
        result.setKexiaoTotalMoney(kexiaoTotalMoney);
        result.setLessonTimes(lessonTimes);
        result.setLessonMinute(lessonMinute);
        
        return result;
    }
    
    /**
     * <p>获取教师详情page
     */
    @Transactional(readOnly = true)
    @Override
    public List<TeacherDetailListDto> listTeacherDetailListDto(TeacherDetailParamDto param, PageDto pageDto) {
        Long teacherId = param.getTeacherId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        
        // The count is stored before the early return, so the caller sees 0 as the total when the
        // teacher taught no class in the window.
        Integer count = orgTeacherLessonDao.countClassId(startTime, endTime, teacherId);
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listTeacherDetailListDto - return - classIds is empty");
            return new ArrayList<TeacherDetailListDto>();
        }
        
        List<TeacherDetailListDto> result = new ArrayList<TeacherDetailListDto>();
        List<Long> classIds = orgTeacherLessonDao.listClassId(startTime, endTime, teacherId, pageDto);
        // All the teacher's lesson ids in the window are fetched once, then passed to each
        // per-class query so that a class taught by several teachers only yields this teacher's
        // lessons.
        List<Long> allLessonIds = orgTeacherLessonDao.getTeacherLessonIdsByStartTime(startTime, endTime, teacherId);
        Map<Long, OrgCourse> classMap = orgCourseDao.getOrgCourseMap(classIds, new String[] {});
        
        for (Long classId : classIds) {
            TeacherDetailListDto dto = new TeacherDetailListDto();
            dto.setClassId(classId);
            dto.setClassName(classMap.get(classId).getName());
            
            List<OrgClassLesson> lessons = null;
            if (CollectionUtils.isNotEmpty(allLessonIds)) {
                // When the teacher has no lessons at all, lessons stays null, and
                // CollectionUtils.isEmpty treats null as empty, so the class gets a zero row.
                lessons = orgClassLessonDao.queryBy(startTime, endTime, classId, allLessonIds);
            }
            
            if (CollectionUtils.isEmpty(lessons)) {
                dto.setKexiaoMoney(0L);
                dto.setLessonTimes(0);
                dto.setLessonMinute(0L);
                
                dto.setOriginalSigninCount(0);
                dto.setSigninCount(0);
                dto.setAskForLeaveCount(0);
                dto.setAbsenteeismcCount(0);
                dto.setNotSigninCount(0);
            } else {
                List<Long> lessonIds = new ArrayList<Long>();
                for (OrgClassLesson lesson : lessons) {
                    lessonIds.add(lesson.getId());
                }
                Map<Long, Integer> lessonIdVsSignCountMap = orgLessonSignDao.mapKeyLessonIdValueCount(lessonIds);
                
                Long lessonMinute = 0L;
                Integer lessonTimes = 0;
                // Lesson times and minutes count only lessons with sign records. The amount and
                // the sign-in breakdown below use every lesson of the class.
                for (OrgClassLesson lesson : lessons) {
                    if (lessonIdVsSignCountMap.get(lesson.getId()) != null) {
                        lessonMinute += lesson.getDurationMinute();
                        lessonTimes++;
                    }
                }
                dto.setKexiaoMoney(orgStudentKexiaoRecordDao.sumAmountByLesson(lessonIds));
                dto.setLessonTimes(lessonTimes);
                dto.setLessonMinute(lessonMinute);
                
                SignInStatisticsDto signInStatisticsDto = getSignInStatisticsDto(lessonIds);
                
                dto.setOriginalSigninCount(signInStatisticsDto.getOriginalSigninCount());
                dto.setSigninCount(signInStatisticsDto.getSigninCount());
                dto.setAskForLeaveCount(signInStatisticsDto.getAskForLeaveCount());
                dto.setAbsenteeismcCount(signInStatisticsDto.getAbsenteeismcCount());
                dto.setNotSigninCount(signInStatisticsDto.getNotSigninCount());
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * <p>获取班级详情page 统计数据
     */
    @Transactional(readOnly = true)
    @Override
    public ClassDetailStatisticsDto getClassDetailStatisticsDto(ClassDetailParamDto param) {
        Long classId = param.getClassId();
        Long teacherId = param.getTeacherId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        List<Long> lessonIds = new ArrayList<Long>();
        
        List<OrgClassLesson> lessons = orgClassLessonDao.queryBy(startTime, endTime, classId, null);
        if (CollectionUtils.isNotEmpty(lessons)) {
            for (OrgClassLesson lesson : lessons) {
                lessonIds.add(lesson.getId());
            }
            
            // The class's lesson ids are replaced by the subset the DAO links to the teacher, so
            // the sum below covers only that teacher's lessons.
            lessonIds = orgTeacherLessonDao.listLessonId(lessonIds, teacherId);
        }
        Long kexiaoTotalMoney = 0L;
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            kexiaoTotalMoney = orgStudentKexiaoRecordDao.sumAmountByLesson(lessonIds);
        }

        ClassDetailStatisticsDto result = new ClassDetailStatisticsDto();
        result.setKexiaoTotalMoney(kexiaoTotalMoney);
        return result;
    }

    /**
     * <p>获取班级详情page
     */
    @Transactional(readOnly = true)
    @Override
    public List<ClassDetailListDto> listCLassDetailListDto(ClassDetailParamDto param, PageDto pageDto) {
        Long classId = param.getClassId();
        Long teacherId = param.getTeacherId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        // Null arguments are passed straight to the DAO; only the class id narrows this count.
        Integer count = orgStudentCourseDao.countStudents(null, classId, null);
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listCLassDetailListDto - return - students is empty");
            return new ArrayList<ClassDetailListDto>();
        }
        
        List<ClassDetailListDto> result = new ArrayList<ClassDetailListDto>();
        log.info("#######################0   classId:" + classId);
        // Every student user id of the class is fetched and then passed to the paged query, which
        // selects the page from them.
        List<Long> studentsUserIds = orgStudentCourseDao.listStudentUserIdsByCourseIds(null, classId);
        log.info("#######################1   studentsUserIds:" + studentsUserIds);
        if (CollectionUtils.isEmpty(studentsUserIds)) {
            log.info("listCLassDetailListDto - return - students is empty");
            return new ArrayList<ClassDetailListDto>();
        }
        List<OrgStudentCourse> studentCourseList = orgStudentCourseDao.listOrderByName(classId, studentsUserIds, pageDto);
        log.info(studentCourseList.size() + " #######################2   studentCourseList:" + studentCourseList);
        
        List<OrgClassLesson> teacherLessons = new ArrayList<OrgClassLesson>();
        List<OrgClassLesson> classLessons = orgClassLessonDao.queryBy(startTime, endTime, classId, null);
        Map<Long, OrgClassLesson> classLessonMap = new HashMap<Long, OrgClassLesson>();
        List<Long> lessonIds = new ArrayList<Long>();
        if (CollectionUtils.isNotEmpty(classLessons)) {
            for (OrgClassLesson classLesson : classLessons) {
                lessonIds.add(classLesson.getId());
                classLessonMap.put(classLesson.getId(), classLesson);
            }
            // From here on, lessonIds holds only the teacher's lessons in this class and window,
            // so all per-student figures below cover just those lessons.
            lessonIds = orgTeacherLessonDao.listLessonId(lessonIds, teacherId);
            if (CollectionUtils.isNotEmpty(lessonIds)) {
                for (Long lessonId : lessonIds) {
                    teacherLessons.add(classLessonMap.get(lessonId));
                }
            }
        }
        
        // Figures are looked up only for the students on the current page.
        List<Long> studentUserIds = new ArrayList<Long>();
        for (OrgStudentCourse studentCourse : studentCourseList) {
            studentUserIds.add(studentCourse.getUserId());
        }
        Map<Long, Integer> stuLessonCountMap = orgStudentLessonDao.mapStuLessonCount(lessonIds, studentUserIds);
        Map<Long, Long> kexiaoAmountMap = orgStudentKexiaoRecordDao.sumAmountBy(lessonIds, studentUserIds);
        // The sign status map is nested as course id, then student id, then status code to count.
        // Picking classId leaves the students of this class.
        Map<Long, Map<Long, Map<Integer, Integer>>> courseStuSignStatusMap = orgLessonSignDao.mapStudentSignStatus(lessonIds);
        Map<Long, Map<Integer, Integer>> stuSignStatusMap = courseStuSignStatusMap.get(classId);
        
        for (OrgStudentCourse studentCourse : studentCourseList) {
            // MapUtils.getMap returns null for a null outer map or a missing student, and the
            // getInteger calls below then fall back to 0.
            Map<Integer, Integer> signInStatusMap = (Map<Integer, Integer>) MapUtils.getMap(stuSignStatusMap, studentCourse.getUserId());
            // A student with no kexiao record for these lessons is missing from the map and shows
            // 0.
            Long kexiaoMoney = kexiaoAmountMap.get(studentCourse.getUserId());
            if (kexiaoMoney == null) {
                kexiaoMoney = 0L;
            }
            ClassDetailListDto dto = new ClassDetailListDto();
            dto.setStudentId(studentCourse.getUserId());
            dto.setStudentName(studentCourse.getStudentName());
            dto.setKexiaoMoney(kexiaoMoney);
            
            dto.setOriginalSigninCount(MapUtils.getInteger(stuLessonCountMap, studentCourse.getUserId(), 0));
            dto.setSigninCount(MapUtils.getInteger(signInStatusMap, 1, 0));
            dto.setAskForLeaveCount(MapUtils.getInteger(signInStatusMap, 2, 0));
            dto.setAbsenteeismcCount(MapUtils.getInteger(signInStatusMap, 3, 0));
            // Expected attendances minus recorded statuses, e.g. 8 expected with 5 signed in, 1 on
            // leave and 0 absent gives 2 not signed in.
            dto.setNotSigninCount(
                    dto.getOriginalSigninCount() - dto.getSigninCount() - dto.getAskForLeaveCount() - dto.getAbsenteeismcCount());
            result.add(dto);
        }
        return result;
    }

    @Transactional(readOnly = true)
    @Override
    public void downloadExcel(TeacherListParamDto param, OutputStream os) {
        List<TeacherDataDto> teacherDataDtoList = this.getExcelData(param);
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("excel/dashboard_kexiao_v1.xlsx")) {
            XSSFWorkbook workbook = new XSSFWorkbook(in);
            XSSFSheet sheet = workbook.getSheetAt(0);
            
            int rowIndex = 1;
            // The style of template cell (1, 0) is read once and reused for every cell written on
            // both sheets, so the template must contain that cell.
            XSSFCellStyle cellStyle = sheet.getRow(rowIndex).getCell(0).getCellStyle();
            for (TeacherDataDto teacherDataDto : teacherDataDtoList) {
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowIndex, 0, (CellStyle) cellStyle, teacherDataDto.getTeacherName());
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowIndex, 1, (CellStyle) cellStyle, teacherDataDto.getMobile());
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowIndex, 2, (CellStyle) cellStyle, teacherDataDto.getOrgName());
                
                // Column 3 holds the amount, 4 to 6 the class count, lesson times and duration
                // text, and 7 to 11 the sign-in breakdown.
                ExcelUtils.fillTheXSSFCellWithDoubleValue(sheet, rowIndex, 3, (CellStyle) cellStyle, teacherDataDto.getKexiaoMoney());
                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 4, (CellStyle) cellStyle, teacherDataDto.getClassCount());
                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 5, (CellStyle) cellStyle, teacherDataDto.getLessonTimes());
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowIndex, 6, (CellStyle) cellStyle, teacherDataDto.getLessonDurationStr());

                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 7, (CellStyle) cellStyle, teacherDataDto.getOriginalSigninCount());
                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 8, (CellStyle) cellStyle, teacherDataDto.getSigninCount());
                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 9, (CellStyle) cellStyle, teacherDataDto.getAskForLeaveCount());
                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 10, (CellStyle) cellStyle, teacherDataDto.getAbsenteeismcCount());
                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, rowIndex, 11, (CellStyle) cellStyle, teacherDataDto.getNotSigninCount());
                
                rowIndex++;
            }
            
            // Sheet 1 uses three row cursors. Teacher columns 0 to 3 span the teacher's rowSize
            // rows, class columns 4 to 7 span the class's rowSize rows, and student columns 8 to
            // 14 take one row per student. All three cursors start at row 1.
            sheet = workbook.getSheetAt(1);
            Integer rowStartIndex = 1;
            Integer rowEndIndex = rowStartIndex;
            Integer classDataRowStartIndex = rowStartIndex;
            Integer classDataRowEndIndex = rowStartIndex;
            Integer studentDataRowStartIndex = rowStartIndex;
            for (TeacherDataDto teacherDataDto : teacherDataDtoList) {
                
                // The teacher block ends rowSize - 1 rows below its start, and a rowSize of 0
                // still takes one row. For example, a teacher with 5 students starting at row 1
                // ends at row 5, and columns 0 to 3 are merged over rows 1 to 5.
                rowEndIndex = rowStartIndex +(teacherDataDto.getRowSize() > 0 ? teacherDataDto.getRowSize() - 1 : 0);
                // A one-row block is not merged, because a merged region of a single cell is not
                // needed.
                if (teacherDataDto.getRowSize() > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(rowStartIndex, rowEndIndex, 0, 0));
                    sheet.addMergedRegion(new CellRangeAddress(rowStartIndex, rowEndIndex, 1, 1));
                    sheet.addMergedRegion(new CellRangeAddress(rowStartIndex, rowEndIndex, 2, 2));
                    sheet.addMergedRegion(new CellRangeAddress(rowStartIndex, rowEndIndex, 3, 3));
                }
                
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowStartIndex, 0, (CellStyle) cellStyle, teacherDataDto.getTeacherName());
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowStartIndex, 1, (CellStyle) cellStyle, teacherDataDto.getMobile());
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowStartIndex, 2, (CellStyle) cellStyle, teacherDataDto.getOrgName());
                ExcelUtils.fillTheXSSFCellWithDoubleValue(sheet, rowStartIndex, 3, (CellStyle) cellStyle, teacherDataDto.getKexiaoMoney());
                
                List<ClassDataDto> classDataDtoList = teacherDataDto.getClassDataDtoList();
                if (CollectionUtils.isNotEmpty(classDataDtoList)) {
                    for (ClassDataDto classDataDto : classDataDtoList) {
                        // The class block is measured the same way from the class cursor. For
                        // example, a class with 3 students starting at row 1 covers rows 1 to 3,
                        // and the next class starts at row 4.
                        classDataRowEndIndex = classDataRowStartIndex + (classDataDto.getRowSize() > 0 ? classDataDto.getRowSize() - 1 : 0);
                        if (classDataDto.getRowSize() > 1) {
                            sheet.addMergedRegion(new CellRangeAddress(classDataRowStartIndex, classDataRowEndIndex, 4, 4));
                            sheet.addMergedRegion(new CellRangeAddress(classDataRowStartIndex, classDataRowEndIndex, 5, 5));
                            sheet.addMergedRegion(new CellRangeAddress(classDataRowStartIndex, classDataRowEndIndex, 6, 6));
                            sheet.addMergedRegion(new CellRangeAddress(classDataRowStartIndex, classDataRowEndIndex, 7, 7));
                        }
                        
                        ExcelUtils.fillTheXSSFCellWithStringValue(sheet, classDataRowStartIndex, 4, (CellStyle) cellStyle, classDataDto.getClassName());
                        ExcelUtils.fillTheXSSFCellWithDoubleValue(sheet, classDataRowStartIndex, 5, (CellStyle) cellStyle, classDataDto.getKexiaoMoney());
                        ExcelUtils.fillTheXSSFCellWithIntValue(sheet, classDataRowStartIndex, 6, (CellStyle) cellStyle, classDataDto.getLessonTimes());
                        ExcelUtils.fillTheXSSFCellWithStringValue(sheet, classDataRowStartIndex, 7, (CellStyle) cellStyle, classDataDto.getLessonDurationStr());
                        
                        List<StudentDataDto> studentDataDtoList = classDataDto.getStudentDataDtoList();
                        if (CollectionUtils.isNotEmpty(studentDataDtoList)) {
                            for (StudentDataDto studentDataDto : studentDataDtoList) {
                                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, studentDataRowStartIndex, 8, (CellStyle) cellStyle, studentDataDto.getStudentName());
                                ExcelUtils.fillTheXSSFCellWithDoubleValue(sheet, studentDataRowStartIndex, 9, (CellStyle) cellStyle, studentDataDto.getKexiaoMoney());
                                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, studentDataRowStartIndex, 10, (CellStyle) cellStyle, studentDataDto.getOriginalSigninCount());
                                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, studentDataRowStartIndex, 11, (CellStyle) cellStyle, studentDataDto.getSigninCount());
                                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, studentDataRowStartIndex, 12, (CellStyle) cellStyle, studentDataDto.getAskForLeaveCount());
                                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, studentDataRowStartIndex, 13, (CellStyle) cellStyle, studentDataDto.getAbsenteeismcCount());
                                ExcelUtils.fillTheXSSFCellWithIntValue(sheet, studentDataRowStartIndex, 14, (CellStyle) cellStyle, studentDataDto.getNotSigninCount());

                                // Students are written one row each from the student cursor, which
                                // runs across all of the teacher's classes without resetting
                                // between them.
                                studentDataRowStartIndex = studentDataRowStartIndex + 1;
                            }
                        }
                        
                        // The class cursor moves past this class's block, so a class with no
                        // students still takes one row.
                        classDataRowStartIndex = classDataRowEndIndex + 1;
                    }
                }
                
                // All three cursors restart at the row after the teacher's block, so each teacher
                // starts aligned however far the class and student cursors had moved.
                rowStartIndex = rowEndIndex + 1;
                classDataRowStartIndex = rowStartIndex;
                studentDataRowStartIndex = rowStartIndex;
            }
            
            workbook.write(os);

        } catch (Exception e) {
            log.error("", e);
            throw new IllegalStateException("excel export failed", e);
        }
    }

    @Transactional(readOnly = true)
    List<TeacherDataDto> getExcelData(TeacherListParamDto param) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        Long selectedOrgId = param.getSelectedOrgId();
        Long teacherId = param.getTeacherId();
        String teacherName = param.getTeacherName();
        
        List<TeacherDataDto> teacherDataDtoList = new ArrayList<TeacherDataDto>();
        List<Long> orgIds = this.getOrgIds(orgId, selectedOrgId);
        
        List<Long> teacherIds = new ArrayList<Long>();
        List<Teacher> teachers = null;
        // A given teacherId is used alone and the name filter is ignored. Otherwise the teachers
        // of the resolved orgs are used, narrowed by name when one is given.
        if (teacherId != null) {
            teacherIds.add(teacherId);
        } else {
            teacherIds = orgTeacherDao.listTeacherUserIds(orgIds);
            if (CollectionUtils.isNotEmpty(teacherIds) && StringUtils.isNotBlank(teacherName)) {
                // The list holding the name matches is kept, so the full teacher list is not
                // loaded a second time below.
                teachers = teacherDao.listTeacher(null, teacherIds, teacherName, null);
                teacherIds = new ArrayList<Long>();
                for (Teacher teacher : teachers) {
                    teacherIds.add(teacher.getUserId());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            // The map is nested as teacher user id, then course id, then that teacher's lesson ids
            // in the window for that course.
            Map<Long, Map<Long, List<Long>>> teacherCourseMap = orgTeacherLessonDao.getTeacherCourseLessonBy(startTime, endTime, teacherIds);
            // Number of distinct teachers per course in the window; a value above 1 makes the
            // class loop below recompute that course's figures.
            Map<Long, Integer> courseTeacherCountMap = orgTeacherLessonDao.mapDisticntTeacherCountByCourse(startTime, endTime, teacherIds);
            Map<Long, OrgTeacher> orgTeacherMap = orgTeacherDao.mapKeyUserIdVauleTeacher(orgIds);
            // When none of the teachers had lessons in the window, the result is an empty list.
            // Otherwise every selected teacher appears, including teachers without lessons, who
            // get zero figures.
            if (teacherCourseMap.size() > 0) {
                if (teachers == null) {
                    teachers = teacherDao.listTeacher(null, teacherIds, null, null);
                }
                
                List<Integer> orgIdsInt = new ArrayList<Integer>();
                for (Long orgIdLong : orgIds) {
                    orgIdsInt.add(orgIdLong.intValue());
                }
                Map<Integer, OrgInfo> orgInfoMap = orgInfoDao.getOrgInfoMap(orgIdsInt, new String[] {});
                List<Long> courseIds = new ArrayList<Long>();
                List<Long> lessonIds = new ArrayList<Long>();
                Map<Long, List<Long>> courseLessonMap = null;
                // Course and lesson ids from all teachers are collected for the bulk lookups. A
                // course shared by two teachers is added once per teacher.
                for (Long teacherUserId : teacherCourseMap.keySet()) {
                    courseLessonMap = teacherCourseMap.get(teacherUserId);
                    courseIds.addAll(courseLessonMap.keySet());
                    for (List<Long> courseLessonIds : courseLessonMap.values()) {
                        lessonIds.addAll(courseLessonIds);
                    }
                }
                Map<Long, OrgCourse> orgCourses = orgCourseDao.getOrgCourseMap(courseIds, new String[] {});
                
                // The map gives the enrolled student user ids per course, and the student map
                // loaded from them supplies names for the student rows.
                Map<Long, List<Long>> courseStuUserIdMap = orgStudentCourseDao.mapCourseIdStuList(courseIds);
                Map<Long, OrgStudent> studentMap = new HashMap<>();
                if (MapUtils.isNotEmpty(courseStuUserIdMap)) {
                    List<Long> studentIdsList = new ArrayList<>();
                    for (List<Long> list : courseStuUserIdMap.values()) {
                        if (CollectionUtils.isNotEmpty(list)) {
                            studentIdsList.addAll(list);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(studentIdsList)) {
                        studentMap = orgStudentDao.getStudentMap(studentIdsList, null, new String[] {});
                    }
                }
                // These bulk maps are keyed by course and student over the lessons of all
                // teachers. For a course taught by one teacher they already hold only that
                // teacher's lessons.
                Map<Long, Map<Long, Integer>> courseStuLessonCountMap = orgStudentLessonDao.mapCourseStuLessonCount(lessonIds);
                Map<Long, Integer> lessonIdVsSignCountMap = orgLessonSignDao.mapKeyLessonIdValueCount(lessonIds);
                Map<Long, Map<Long, Long>> courseStuKexiao = orgStudentKexiaoRecordDao.mapCourseStudentAmountBy(lessonIds);
                Map<Long, Map<Long, Map<Integer, Integer>>> courseStuSignStatusMap = orgLessonSignDao.mapStudentSignStatus(lessonIds);
                Map<Long, OrgClassLesson> lessonMap = orgClassLessonDao.mapOrgClassLesson(lessonIds);
                for (Teacher teacher : teachers) {
                    OrgTeacher orgTeacher = orgTeacherMap.get(teacher.getUserId());
                    TeacherDataDto teacherDataDto = new TeacherDataDto();
                    teacherDataDto.setTeacherId(teacher.getUserId());
                    teacherDataDto.setTeacherName(teacher.getRealName());
                    teacherDataDto.setMobile(orgTeacher.getMobile());
                    teacherDataDto.setOrgName(orgInfoMap.get(orgTeacher.getOrgId().intValue()).getShortName());
                    
                    // Totals start at zero and are increased as classes and students are added.
                    // The DTO is put in the list before that, and the later changes still show
                    // because the list holds the same object.
                    teacherDataDto.setKexiaoMoney(0L);
                    teacherDataDto.setLessonTimes(0);
                    teacherDataDto.setLessonMinute(0L);
                    teacherDataDto.setClassCount(0);
                    
                    teacherDataDto.setOriginalSigninCount(0);
                    teacherDataDto.setSigninCount(0);
                    teacherDataDto.setAskForLeaveCount(0);
                    teacherDataDto.setAbsenteeismcCount(0);
                    teacherDataDto.setNotSigninCount(0);
                    
                    teacherDataDtoList.add(teacherDataDto);
                    
                    courseLessonMap = teacherCourseMap.get(teacher.getUserId());
                    if (MapUtils.isNotEmpty(courseLessonMap)) {
                        // Class count is the number of courses this teacher had lessons in during
                        // the window.
                        teacherDataDto.setClassCount(courseLessonMap.size());
                        
                        List<ClassDataDto> classDataDtoList = new ArrayList<ClassDataDto>();
                        for (Long courseId : courseLessonMap.keySet()) {
                            Long lessonMinute = 0L;
                            Integer lessonTimes = 0;
                            courseLessonMap = teacherCourseMap.get(teacher.getUserId());
                            List<Long> courseLessonIds = courseLessonMap.get(courseId);
                            
                            // a course shared by several teachers is recounted on this teacher's lessons only
                            Map<Long, Map<Long, Map<Integer, Integer>>> courseStuSignStatusMapTemp = courseStuSignStatusMap;
                            Map<Long, Map<Long, Integer>> courseStuLessonCountMapTemp = courseStuLessonCountMap;
                            Map<Long, Integer> lessonIdVsSignCountMapTemp = lessonIdVsSignCountMap;
                            Map<Long, Map<Long, Long>> courseStuKexiaoTemp = courseStuKexiao;
                            // Suppose course C has lessons 1 and 2 from T1 and lesson 3 from T2.
                            // The bulk maps would merge lessons 1 to 3 for each student, so for T1
                            // the four maps are rebuilt from lessons 1 and 2 only. This means four
                            // extra queries per shared course per teacher.
                            if (courseTeacherCountMap.get(courseId) > 1) {
                                courseStuSignStatusMapTemp = orgLessonSignDao.mapStudentSignStatus(courseLessonIds);
                                courseStuLessonCountMapTemp = orgStudentLessonDao.mapCourseStuLessonCount(courseLessonIds);
                                lessonIdVsSignCountMapTemp = orgLessonSignDao.mapKeyLessonIdValueCount(courseLessonIds);
                                courseStuKexiaoTemp = orgStudentKexiaoRecordDao.mapCourseStudentAmountBy(courseLessonIds);
                            }
                            
                            if(CollectionUtils.isNotEmpty(courseLessonIds)) {
                                for (Long lessonId : courseLessonIds) {
                                    OrgClassLesson lesson = lessonMap.get(lessonId);
                                    // A lesson adds to times and minutes only if it has sign
                                    // records, the same rule the list and detail pages use.
                                    if (lessonIdVsSignCountMapTemp.get(lesson.getId()) != null) {
                                        lessonMinute += lesson.getDurationMinute();
                                        lessonTimes++;
                                    }
                                }
                            }
                            
                            ClassDataDto classDataDto = new ClassDataDto();
                            classDataDto.setClassId(courseId);
                            classDataDto.setClassName(orgCourses.get(courseId).getName());
                            // The class amount starts at zero and is built from its students'
                            // amounts below, not taken from a separate sum.
                            classDataDto.setKexiaoMoney(0L);
                            classDataDto.setLessonTimes(lessonTimes);
                            classDataDto.setLessonMinute(lessonMinute);
                            
                            // Teacher lesson times and minutes add up the class figures, so a
                            // lesson counts once under its course.
                            teacherDataDto.setLessonTimes(teacherDataDto.getLessonTimes() + classDataDto.getLessonTimes());
                            teacherDataDto.setLessonMinute(teacherDataDto.getLessonMinute() + classDataDto.getLessonMinute());
                            
                            // Every enrolled student of the course gets a row, including students
                            // with no lessons or amounts in the window, who show zeros.
                            List<Long> courseStudentList = courseStuUserIdMap.get(courseId);
                            List<StudentDataDto> studentDataDtoList = new ArrayList<StudentDataDto>();
                            if (CollectionUtils.isNotEmpty(courseStudentList)) {
                                for (Long courseStuUserId : courseStudentList) {
                                    Map<Long, Long> stuKexiaoMap = courseStuKexiaoTemp.get(courseId);
                                    Map<Long, Integer> stuLessonCountMap = courseStuLessonCountMapTemp.get(courseId);
                                    
                                    Map<Integer, Integer> signStatusMap = null;
                                    if (courseStuSignStatusMapTemp.get(courseId) != null) {
                                        signStatusMap = courseStuSignStatusMapTemp.get(courseId).get(courseStuUserId);
                                    }
                                    StudentDataDto studentDataDto = new StudentDataDto();
                                    studentDataDto.setStudentId(courseStuUserId);
                                    studentDataDto.setStudentName(studentMap.get(courseStuUserId).getName());
                                    // MapUtils tolerates a null inner map here, so a course with
                                    // no amount or lesson-count entry gives 0 for each student.
                                    studentDataDto.setKexiaoMoney(MapUtils.getLong(stuKexiaoMap, courseStuUserId, 0L));
                                    
                                    studentDataDto.setOriginalSigninCount(MapUtils.getInteger(stuLessonCountMap, courseStuUserId, 0));
                                    studentDataDto.setSigninCount(MapUtils.getInteger(signStatusMap, 1, 0));
                                    studentDataDto.setAskForLeaveCount(MapUtils.getInteger(signStatusMap, 2, 0));
                                    studentDataDto.setAbsenteeismcCount(MapUtils.getInteger(signStatusMap, 3, 0));
                                    studentDataDto.setNotSigninCount(studentDataDto.getOriginalSigninCount()
                                            - studentDataDto.getSigninCount()
                                            - studentDataDto.getAskForLeaveCount()
                                            - studentDataDto.getAbsenteeismcCount());
                                    studentDataDtoList.add(studentDataDto);
                                    
                                    // Each student adds one row to both the class and the teacher.
                                    // For example, classes of 3 and 2 students give class row
                                    // sizes of 3 and 2 and a teacher row size of 5, which
                                    // downloadExcel uses for merging.
                                    classDataDto.setKexiaoMoney(classDataDto.getKexiaoMoneyLong() + studentDataDto.getKexiaoMoneyLong());
                                    classDataDto.setRowSize(classDataDto.getRowSize() + 1);
                                    teacherDataDto.setKexiaoMoney(teacherDataDto.getKexiaoMoneyLong() + studentDataDto.getKexiaoMoneyLong());
                                    
                                    // Teacher sign-in totals add up the per-student figures across
                                    // all the teacher's classes, so a student in two classes is
                                    // counted in both.
                                    teacherDataDto.setOriginalSigninCount(teacherDataDto.getOriginalSigninCount() + studentDataDto.getOriginalSigninCount());
                                    teacherDataDto.setSigninCount(teacherDataDto.getSigninCount() + studentDataDto.getSigninCount());
                                    teacherDataDto.setAskForLeaveCount(teacherDataDto.getAskForLeaveCount() + studentDataDto.getAskForLeaveCount());
                                    teacherDataDto.setAbsenteeismcCount(teacherDataDto.getAbsenteeismcCount() + studentDataDto.getAbsenteeismcCount());
                                    teacherDataDto.setNotSigninCount(teacherDataDto.getNotSigninCount() + studentDataDto.getNotSigninCount());
                                    
                                    teacherDataDto.setRowSize(teacherDataDto.getRowSize() + 1);
                                }
                            }
                            classDataDto.setStudentDataDtoList(studentDataDtoList);
                            classDataDtoList.add(classDataDto);
                        }
                        teacherDataDto.setClassDataDtoList(classDataDtoList);
                    }
                }
            }
        }
        
        return teacherDataDtoList;
    }

}
