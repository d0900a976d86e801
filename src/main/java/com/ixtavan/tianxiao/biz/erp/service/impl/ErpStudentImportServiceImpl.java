/*
 * Imports spreadsheet rows of students into an organisation's courses. For each row it finds or
 * creates the student by mobile and name, enrols them in the named course or revives an inactive
 * or deleted enrolment, saves a signup with the row's lesson count and price, and attaches the
 * student to a slice of that course's class lessons. Courses, start-time lessons and ended lessons
 * are loaded once for all rows and shared by every row. Rows are handled one by one; a failing row
 * gets an error reason written onto its ImportStudent and the loop goes on. createStudentLesson
 * builds each new student-lesson record.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.vo.ImportStudent;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErpStudentImportServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ErpStudentImportServiceImpl.class);
    /**
     * Collaborators used by excelImport; nothing in this class assigns them, so they must be set
     * before the method is called.
     */
    private OrgStudentService orgStudentService;
    private OrgStudentCourseService orgStudentCourseService;
    private OrgStudentLessonDao orgStudentLessonDao;
    private OrgCourseService orgCourseService;
    private OrgClassLessonDao orgClassLessonDao;
    private OrgSignupCourseService orgSignupCourseService;
    private OrgSignupCourseLessonService signupCourseLessonService;

    /**
     * Results are reported by mutating the given rows: a row that fails ends with errReason set,
     * and a row that succeeds is left unchanged, so the caller reads outcomes from the same list.
     * Times for the preload, the student stage and the course and lesson stage are logged at the
     * end.
     */
    public void excelImport(Long orgId, Integer cascadeId, List<ImportStudent> importStudents) {
        List<String> courseNames = Lists.newArrayList();
        List<String> studentMobiles = Lists.newArrayList();
        for (ImportStudent importStudent : importStudents) {
            courseNames.add(importStudent.getCourseName());
            studentMobiles.add(importStudent.getStudentMobile());
        }
        long between0 = 0;
        long between1 = 0;
        long between2 = 0;
        long addStudentTime = 0;
        long addLessonTime = 0;
        Date begin0 = new Date();
        // Courses are matched by name. A row whose name has no entry here gets a null course, and
        // the exception that follows is recorded on that row by the generic catch below.
        Map<String, OrgCourse> orgCoursesMap = orgCourseService.getAllOrgCoursesMapByNames_class(orgId, courseNames);
        List<Long> orgCourseIds = Lists.newArrayList();
        for (OrgCourse orgCourse : orgCoursesMap.values()) {
            orgCourseIds.add(orgCourse.getId());
        }
        // Both maps are keyed by course id. The first holds lessons selected by start time against
        // now, and the slices below index into its lists, so their order decides which lessons a
        // row gets. The second holds ended lessons, whose count offsets insertCount.
        Map<Long, List<OrgClassLesson>> orgClassLessonsMap = orgClassLessonDao.querylessonsByStartTime(new Date(), orgCourseIds, orgId);
        Map<Long, List<OrgClassLesson>> endLessonsMap = orgClassLessonDao.queryEndedlessons(orgCourseIds, orgId);
        
        Date end0 = new Date();
        between0 = end0.getTime() - begin0.getTime();
        // The preload above runs even when the list turns out to be empty.
        if (!CollectionUtils.isNotEmpty(importStudents)) {
            return;
        }
        
        for (ImportStudent importStudent : importStudents) {
        	OrgSignupCourse orgSignupCourse = null;
            try {
                String courseName = importStudent.getCourseName();
                OrgCourse orgCourse = orgCoursesMap.get(courseName);
                Long orgCourseId = orgCourse.getId();
                List<OrgClassLesson> orgClassLessons = new ArrayList<>();
                List<OrgClassLesson> endLessons = new ArrayList<>();
                if(MapUtils.isNotEmpty(orgClassLessonsMap)){
                	// This can be null when the course has no entry; the isNotEmpty check before
                	// lesson creation treats null as nothing to attach.
                	orgClassLessons = orgClassLessonsMap.get(orgCourseId);
                }
                // endLessons stays an empty list when absent, so its size is 0 in the offset
                // arithmetic.
                if(MapUtils.isNotEmpty(endLessonsMap) && endLessonsMap.get(orgCourseId) != null){
                	endLessons = endLessonsMap.get(orgCourseId);
                }

                //根据手机号查询用户
                Date begin1 = new Date();
                StudentInfoDto orgStudent = null;
                List<StudentInfoDto> dtos = orgStudentService.listOrgStudentByMobile(orgId, importStudent.getStudentMobile().toString());
                if(CollectionUtils.isNotEmpty(dtos)){
	                for (StudentInfoDto dto : dtos) {
	                	// Both mobile and name must match. If several listed students match, the
	                	// last one wins, because the loop keeps overwriting orgStudent.
	                	if(importStudent.getStudentMobile().equals(dto.getMobile()) && importStudent.getStudentName().equals(dto.getName())){
	                		log.debug("*************can find dto:{}",dto);
	                		orgStudent = dto;
	                	}
					}
                }
                if (orgStudent == null) {
                    //不存在，新建用户
                    orgStudent = new StudentInfoDto();
                    orgStudent.setMobile(importStudent.getStudentMobile().toString());
                    orgStudent.setName(importStudent.getStudentName().toString());
                    // A null cascadeId is stored as 0.
                    orgStudent.setAddCascadeId(cascadeId == null ? 0 : cascadeId);
                    OrgStudentAddresponseDto addDto = orgStudentService.addStudentIgnoreExistMobile(orgStudent, null, null, orgId);
                    // The id from the add response's userId keys every later record written for
                    // this row.
                    orgStudent.setStudentId(addDto.getUserId());
                }
                log.debug("**************orgStudent:{}",orgStudent);
                Date end1 = new Date();
                between1 = end1.getTime() - begin1.getTime();
                addStudentTime += between1;
                //添加学员成功，同步添加学员课程表
                OrgStudentCourse orgStudentCourse = orgStudentCourseService.getBySidAndCid(orgId, orgStudent.getStudentId(), orgCourse.getId());
                if (orgStudentCourse == null) {
                    orgStudentCourse = new OrgStudentCourse();
                    orgStudentCourse.setCourseId(orgCourse.getId());
                    orgStudentCourse.setRealCourseId(orgCourse.getId());
                    orgStudentCourse.setCreateTime(new Date());
                    orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
                    orgStudentCourse.setOrgId(orgId);
                    orgStudentCourse.setStudentMobile(orgStudent.getMobile());
                    orgStudentCourse.setStudentName(orgStudent.getName());
                    orgStudentCourse.setUserId(orgStudent.getStudentId());
                    orgStudentCourse.setLessonCount(importStudent.getLessonCount());
                    orgStudentCourse.setStatus(0);
                    orgStudentCourseService.saveOrgStudentCourse(orgStudentCourse);
                    
                    orgSignupCourse = orgSignupCourseService.saveOrgSignupCourseByExcel(orgId, null, orgCourse, orgStudent.getStudentId(), importStudent.getLessonCount(), importStudent.getPayPrice());
                } else {
                    // Only an enrolment that is both not deleted and in status 0 counts as a
                    // duplicate and rejects the row; the exception's message becomes the row's
                    // errReason. Any other existing enrolment is revived below.
                    if ((orgStudentCourse.getDelStatus() != DeleteStatus.DELETED.getValue()) && (orgStudentCourse.getStatus() == 0)) {
                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "系统中该课程已有该学员，无法导入");
                    }
                    if (orgStudentCourse.getDelStatus() == DeleteStatus.DELETED.getValue()) {
                        orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
                    }
                    if (orgStudentCourse.getStatus() != 0) {
                        orgStudentCourse.setStatus(0);
                    }
                    if (importStudent.getLessonCount() != null) {
                        // Counts accumulate on revival: a stored 5 plus an imported 3 gives 8. A
                        // null stored count takes the imported value, and a null imported count
                        // leaves the stored one.
                        orgStudentCourse.setLessonCount(orgStudentCourse.getLessonCount() == null ? importStudent.getLessonCount() : orgStudentCourse.getLessonCount() + importStudent.getLessonCount());
                    }
                    orgStudentCourseService.updateOrgStudentCourse(orgStudentCourse);
                    
                    // Both branches save a new signup; it is passed on so the lessons attached
                    // below are linked to it.
                    orgSignupCourse = orgSignupCourseService.saveOrgSignupCourseByExcel(orgId, null, orgCourse, orgStudent.getStudentId(), importStudent.getLessonCount(), importStudent.getPayPrice());
                }
                if (CollectionUtils.isNotEmpty(orgClassLessons)) {
                    List<OrgStudentLesson> orgStudentLessons = Lists.newArrayList();
                    // Four cases, chosen by which of lessonCount and insertCount are filled.
                    // lessonCount caps how many lessons are attached. insertCount, after
                    // subtracting the ended lessons, moves the starting position.
                    if (importStudent.getInsertCount() == null && importStudent.getLessonCount() == null) {
                        //都没有填创建所有课节
                        for (OrgClassLesson orgClassLesson : orgClassLessons) {
                            OrgStudentLesson orgStudentLesson = createStudentLesson(orgId, orgClassLesson, orgStudent);
                            orgStudentLessons.add(orgStudentLesson);
                        }
                    } else if (importStudent.getLessonCount() != null && importStudent.getInsertCount() == null) {
                        //只填了剩余数
                        Integer lessonCount = Integer.valueOf(importStudent.getLessonCount().toString());
                        //课节数是否小于等于剩余数
                        if (lessonCount >= orgClassLessons.size()) {
                            //课节数小于等于剩余数，为所有课节建课节表
                            for (OrgClassLesson orgClassLesson : orgClassLessons) {
                                OrgStudentLesson orgStudentLesson = createStudentLesson(orgId, orgClassLesson, orgStudent);
                                orgStudentLessons.add(orgStudentLesson);
                            }
                        } else {
                            // Example: lessonCount 3 with 5 lessons attaches indexes 0, 1 and 2. A
                            // negative count attaches none.
                            for (int i = 0; i < lessonCount; i++) {
                                //课节数大于剩余数，只为前剩余数个课节建课节表
                                OrgClassLesson orgClassLesson = orgClassLessons.get(i);
                                OrgStudentLesson orgStudentLesson = createStudentLesson(orgId, orgClassLesson, orgStudent);
                                orgStudentLessons.add(orgStudentLesson);
                            }
                        }
                    } else if (importStudent.getLessonCount() == null && importStudent.getInsertCount() != null) {
                        //剩余数没填，只填了课节数
                        Integer insertCount = Integer.valueOf(importStudent.getInsertCount().toString());
                        //课节数是否大于结课数
                        if (insertCount > endLessons.size()) {
                            //课节数大于结课数，为剩余课节建课节表
                            for (int point = insertCount - endLessons.size() - 1; point < orgClassLessons.size(); point++) {
                                OrgClassLesson orgClassLesson = orgClassLessons.get(point);
                                OrgStudentLesson orgStudentLesson = createStudentLesson(orgId, orgClassLesson, orgStudent);
                                orgStudentLessons.add(orgStudentLesson);
                            }
                        } else {
                            //课节数不大于结课数，为所有课节建课节表
                            for (OrgClassLesson orgClassLesson : orgClassLessons) {
                                OrgStudentLesson orgStudentLesson = createStudentLesson(orgId, orgClassLesson, orgStudent);
                                orgStudentLessons.add(orgStudentLesson);
                            }
                        }
                    } else if (importStudent.getLessonCount() != null && importStudent.getInsertCount() != null) {
                        Integer insertCount = Integer.valueOf(importStudent.getInsertCount().toString());
                        Integer lessonCount = Integer.valueOf(importStudent.getLessonCount().toString());
                        int start = 0;
                        int end = lessonCount;
                        //课节数是否大于结课数
                        if (insertCount > endLessons.size()) {
                            // Example: insertCount 7, 4 ended lessons and lessonCount 3 give start
                            // 2 and end 5, so indexes 2 to 4. When insertCount does not exceed the
                            // ended count, the slice starts at 0 and takes lessonCount lessons.
                            start = insertCount - endLessons.size() - 1;
                            end = lessonCount + start;
                        }
                        // With only 4 lessons, end 5 becomes 4, so the example attaches indexes 2
                        // and 3.
                        if (end > orgClassLessons.size()) {
                            //结束位置超过全部课节数时，截断到最后一个课节
                            end = orgClassLessons.size();
                        }
                        // The loop advances start itself, so start no longer holds the first index
                        // afterwards.
                        for (; start < end; start++) {
                            OrgClassLesson orgClassLesson = orgClassLessons.get(start);
                            OrgStudentLesson orgStudentLesson = createStudentLesson(orgId, orgClassLesson, orgStudent);
                            orgStudentLessons.add(orgStudentLesson);
                        }
                    }
                    Long studentId = orgStudent.getStudentId();
                    // Keyed by lesson id so the existing-record query can filter by the key set.
                    // Lessons the student already has are then dropped from insertion, and a
                    // repeated lesson id collapses to one entry.
                    Map<Long, OrgStudentLesson> orgStudentLessonMap = Maps.newHashMap();
                    for (OrgStudentLesson orgStudentLesson : orgStudentLessons) {
                        Long lessonId = orgStudentLesson.getLessonId();
                        orgStudentLessonMap.put(lessonId, orgStudentLesson);
                    }

                    List<OrgStudentLesson> orgStudentLessonsList = orgStudentLessonDao.getLessonsOfStudent(orgId, studentId, orgStudentLessonMap.keySet());
                    List<OrgStudentLesson> updateList = Lists.newArrayList();
                    if (CollectionUtils.isNotEmpty(orgStudentLessonsList)) {
                        // 更新课节表
                        for (OrgStudentLesson orgStudentLessonDb : orgStudentLessonsList) {
                            Long lessonDbId = orgStudentLessonDb.getLessonId();
                            // Every lesson id already stored for the student leaves the insert
                            // map, deleted or not. Only records with delStatus 1 are revived, with
                            // start and kexiao status reset to 0. Records that are not deleted are
                            // left untouched and get no signup link from this row.
                            orgStudentLessonMap.remove(lessonDbId);
                            if (orgStudentLessonDb.getDelStatus() == 1) {
                                orgStudentLessonDb.setDelStatus(0);
                                orgStudentLessonDb.setStartStatus(0);
                                orgStudentLessonDb.setKexiaoStatus(0);
                                orgStudentLessonDb.setUpdateTime(new Date());
                                updateList.add(orgStudentLessonDb);
                            }
                        }
                    }
                    if (CollectionUtils.isNotEmpty(updateList)) {
                        // Revived lessons follow the same order as new ones below: they are linked
                        // to this row's signup first, then each is written back with update.
                        signupCourseLessonService.saveSignupCourseLessons(orgId, orgCourseId, updateList, orgSignupCourse);
                        for (OrgStudentLesson orgStudentLesson : updateList) {
                            orgStudentLessonDao.update(orgStudentLesson);
                        }
                    }
                    // What remains in the map are lessons the student has no record of at all.
                    if (MapUtils.isNotEmpty(orgStudentLessonMap)) {
                        List<OrgStudentLesson> savedLessons = Lists.newArrayList();
                        for (OrgStudentLesson orgStudentLesson : orgStudentLessonMap.values()) {
                            // Each insert is caught on its own, so one failed lesson does not stop
                            // the rest. The failure is logged and sets the row's errReason.
                            try {
                                orgStudentLessonDao.save(orgStudentLesson);
                                savedLessons.add(orgStudentLesson);
                            } catch (Exception e) {
                                log.error("save orgStudentLesson:{} failed", orgStudentLesson, e);
                                // A failed insert does not throw out of the row: the other lessons
                                // are still saved, and the row keeps going with this errReason
                                // set.
                                importStudent.setErrReason("系统无法插入此数据，请联系天校工作人员为您排查");
                            }
                        }
                        if (CollectionUtils.isNotEmpty(savedLessons)) {
                            // Links are written for the saved lessons only; the lesson type and
                            // kexiao duration set on them are then written back.
                            signupCourseLessonService.saveSignupCourseLessons(orgId, orgCourseId, savedLessons, orgSignupCourse);
                            for (OrgStudentLesson orgStudentLesson : savedLessons) {
                                orgStudentLessonDao.update(orgStudentLesson);
                            }
                        }
                    }
                }
                // end2 minus end1 covers the enrolment, signup and lesson work. Both running
                // totals only grow when a row finishes without an exception.
                Date end2 = new Date();
                between2 = end2.getTime() - end1.getTime();
                addLessonTime += between2;
            } catch (BussinessException be) {
                // Business rejections, such as the duplicate enrolment, keep their own message as
                // the row's error reason.
                log.warn("save importStudent error!,importStudent:{}", importStudent, be);
                importStudent.setErrReason(be.getMessage());
            } catch (Exception e) {
                log.error("save importStudent error!,importStudent:{}", importStudent, e);
                // Any other failure, including a missing course, gets a fixed generic message
                // while the full exception goes to the log. Writes already made for the row before
                // the failure are not undone here.
                importStudent.setErrReason("系统无法插入此数据，请联系天校工作人员为您排查");
            }
        }

        log.info("查询耗时：{} ms", between0);
        log.info("插入学员总时间：{} ms", addStudentTime);
        log.info("插入学员课程、课结的总时间：{} ms", addLessonTime);
    }

    /**
     * Builds an unsaved student-lesson for one class lesson. It copies the student's mobile, name
     * and id and the lesson's id and course id. The duration is the minutes between the class
     * lesson's start and end, as computed by DateUtil.getMinuteDiff. Apart from delStatus, no
     * status fields are set here.
     */
    private OrgStudentLesson createStudentLesson(Long orgId, OrgClassLesson orgClassLesson, StudentInfoDto orgStudent) {
    	OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
        orgStudentLesson.setCreateTime(new Date());
        orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
        orgStudentLesson.setLessonId(orgClassLesson.getId());
        orgStudentLesson.setOrgId(orgId);
        orgStudentLesson.setStudentMobile(orgStudent.getMobile());
        orgStudentLesson.setStudentName(orgStudent.getName());
        orgStudentLesson.setUserId(orgStudent.getStudentId());
        orgStudentLesson.setCourseId(orgClassLesson.getCourseId());
        orgStudentLesson.setLessonDuration(DateUtil.getMinuteDiff(orgClassLesson.getStartTime(), orgClassLesson.getEndTime()));
        return orgStudentLesson;
    }
}
