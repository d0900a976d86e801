/*
 * Imports one batch of student rows into an organisation as a Runnable worker with no injection of
 * its own: collaborators, the batch and the bookkeeping fields are set on it before run(). Course
 * and lesson lookups happen once for the batch. Each row then finds or creates the student by
 * mobile and name, makes sure an active course enrolment exists, and attaches the student to a
 * chosen slice of the course's upcoming lessons. Rows that throw are written as JSON into a Redis
 * list keyed by taskId, and the size counters are adjusted. When every flag in the completion map
 * is true the task is marked PROCESSED, and any error escaping the row loop marks it ERROR.
 */
package com.ixtavan.tianxiao.biz.erp.thread;

import com.ixtavan.tianxiao.biz.erp.constant.UploadFileStatus;
import com.ixtavan.tianxiao.biz.erp.vo.ImportStudent;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;

@Data
public class StudentSave implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(StudentSave.class);

    /**
     * Org whose students, courses and lessons are read and written; its long value goes to every
     * service and DAO call, and it also names the task key cleared in finally. A null orgId throws
     * at the course lookup inside the try, so the task is marked ERROR.
     */
    Integer orgId;

    /**
     * Stored as the adding cascade on students this import creates.
     */
    Integer cascadeId;

    /**
     * Prefix of every Redis status, list and counter key this worker writes.
     */
    String taskId;

    /**
     * Used both through execute callbacks on a raw connection and directly through opsForList
     * inside one of them.
     */
    private StringRedisTemplate redisTemplate;

    private OrgStudentService orgStudentService;

    private OrgStudentCourseService orgStudentCourseService;

    private OrgStudentLessonDao orgStudentLessonDao;

    private OrgCourseService orgCourseService;

    private OrgClassLessonDao orgClassLessonDao;

    /**
     * Rows assigned to this worker. A failed row gets its error reason set on the object itself
     * before it is serialised, so the caller's row objects carry that reason afterwards.
     */
    List<ImportStudent> importStudents = Lists.newArrayList();

    /**
     * Key of this worker in map; run() sets map[id] to true once its batch has been processed.
     */
    private int id;

    /**
     * Completion flags keyed by worker id. The task is marked PROCESSED only when every value here
     * is true.
     */
    private Map<Integer, Boolean> map;

    /**
     * Every Redis key is taskId plus one of these suffixes, except the task key, which is orgId
     * plus TASK_SUFFIX.
     */
    private static final String TASK_SUFFIX = "_task_tx";

    private static final String STATUS_SUFFIX = "_status_tx";

    private static final String VALID_LIST_SUFFIX = "_valid_list_tx";

    private static final String INVALID_LIST_SUFFIX = "_invalid_list_tx";

    private static final String VALID_LIST_SIZE_SUFFIX = "_valid_list_size_tx";

    private static final String INVALID_LIST_SIZE_SUFFIX = "_invalid_list_size_tx";

    /**
     * 120 minutes in seconds, i.e. 7200, used as the TTL for every status, list and counter key.
     */
    private final static Long EXPIRE = TimeUnit.MINUTES.toSeconds(120);

    /**
     * Order of work: batch lookups, the per-row loop, this worker's own flag, the completion scan,
     * and finally the removal of the org task key.
     */
    @Override
    public void run() {
        // Rows are handled one by one, and a failing row is recorded without stopping the batch.
        // Anything escaping the row loop marks the whole task ERROR.
        try {
            // Course names from every row feed one course lookup instead of one lookup per row.
            List<String> courseNames = Lists.newArrayList();
            List<String> studentMobiles = Lists.newArrayList();

            for (ImportStudent importStudent : importStudents) {
                courseNames.add(importStudent.getCourseName());
                studentMobiles.add(importStudent.getStudentMobile());
            }
            // start_1 and end_1 bracket the course and lesson lookups, and l_1 holds their
            // difference in milliseconds for the log after the batch. A ParseException from the
            // format and parse round trip would reach the outer catch and mark the task ERROR.
            long l_1 = 0L;
            SimpleDateFormat dfs_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date start_1 = dfs_1.parse(dfs_1.format(new Date()));

            // Courses keyed by name, so each row is matched to its course by the exact course name
            // text.
            Map<String, OrgCourse> orgCoursesMap = orgCourseService.getAllOrgCoursesMapByNames_class(Long.valueOf(orgId), courseNames);
            // Ids of the found courses limit both lesson queries to courses this batch can use.
            List<Long> orgCourseIds = Lists.newArrayList();
            for (OrgCourse orgCourse : orgCoursesMap.values()) {
                orgCourseIds.add(orgCourse.getId());
            }

            // Lessons per course id, queried with the current time. The order of each list is what
            // lessonCount and insertCount index into, so index 0 is the first entry the DAO
            // returns.
            Map<Long, List<OrgClassLesson>> orgClassLessonsMap = orgClassLessonDao.querylessonsByStartTime(new Date(), orgCourseIds, orgId.longValue());
            // Ended lessons per course id; only the size of each list is used, as the offset that
            // insertCount is measured against.
            Map<Long, List<OrgClassLesson>> endLessonsMap = orgClassLessonDao.queryEndedlessons(orgCourseIds, orgId.longValue());
            Date end_1 = dfs_1.parse(dfs_1.format(new Date()));
            l_1 = end_1.getTime() - start_1.getTime();


            // dfs_2 and dfs_3 time each row: l_2 covers finding or creating the student, l_3 the
            // enrolment and lesson writes.
            SimpleDateFormat dfs_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long l_2 = 0L;

            SimpleDateFormat dfs_3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long l_3 = 0L;
            if (CollectionUtils.isNotEmpty(importStudents)) {
                // Running totals over the rows that succeed; a failing row jumps to its catch
                // before its time is added.
                long studentTime = 0L;
                long lessonTime = 0L;
                for (ImportStudent importStudent : importStudents) {
                    try {
                        String courseName = importStudent.getCourseName();
                        OrgCourse orgCourse = orgCoursesMap.get(courseName);
                        // A course name with no entry in orgCoursesMap yields a null orgCourse.
                        // The NullPointerException lands in the generic catch and the row is
                        // recorded with the generic error reason.
                        Long orgCourseId = orgCourse.getId();


                        // Defaults for a course missing from a map. getOrDefault keeps endLessons
                        // empty in that case, so its size counts as 0 in the insertCount rules.
                        List<OrgClassLesson> orgClassLessons = new ArrayList<>();
                        List<OrgClassLesson> endLessons = new ArrayList<>();
                        // The upcoming list stays null when the course has no entry in its map. The
                        // isNotEmpty check below treats null as empty, so no lessons are added.
                        if (MapUtils.isNotEmpty(orgClassLessonsMap)) {
                            orgClassLessons = orgClassLessonsMap.get(orgCourseId);
                        }
                        if (MapUtils.isNotEmpty(endLessonsMap)) {
                            endLessons = endLessonsMap.getOrDefault(orgCourseId, endLessons);
                        }


                        Date start_2 = dfs_2.parse(dfs_2.format(new Date()));
                        StudentInfoDto orgStudent = null;
                        // All org students with this mobile. Calling toString on a null mobile
                        // throws, and the row fails with the generic reason.
                        List<StudentInfoDto> dtos = orgStudentService.listOrgStudentByMobile(orgId.longValue(), importStudent.getStudentMobile().toString());
                        if (CollectionUtils.isNotEmpty(dtos)) {
                            // A student is reused only if both mobile and name match. When several
                            // dtos match, the last one wins.
                            for (StudentInfoDto dto : dtos) {
                                if (importStudent.getStudentMobile().equals(dto.getMobile()) && importStudent.getStudentName().equals(dto.getName())) {
                                    log.debug("*************can find dto:{}", dto);
                                    orgStudent = dto;
                                }
                            }
                        }

                        // No match, so a new student is created under the same mobile.
                        // addCascadeId falls back to 0 when cascadeId is null.
                        if (orgStudent == null) {
                            orgStudent = new StudentInfoDto();
                            orgStudent.setMobile(importStudent.getStudentMobile().toString());
                            orgStudent.setName(importStudent.getStudentName().toString());
                            orgStudent.setAddCascadeId(cascadeId == null ? 0 : cascadeId);

                            // Created without the two optional arguments; the returned user id
                            // becomes studentId, which the enrolment and lesson rows below are
                            // keyed on.
                            OrgStudentAddresponseDto addDto = orgStudentService.addStudentIgnoreExistMobile(orgStudent, null, null, orgId.longValue());
                            orgStudent.setStudentId(addDto.getUserId());
                        }

                        log.debug("**************orgStudent:{}", orgStudent);
                        Date end_2 = dfs_2.parse(dfs_2.format(new Date()));
                        l_2 = end_2.getTime() - start_2.getTime();


                        studentTime = studentTime + l_2;

                        // Starts the enrolment and lesson timer; the end time is read with dfs_3
                        // at the end of the row.
                        Date start_3 = dfs_2.parse(dfs_2.format(new Date()));
                        // Existing enrolment of this student in the row's course, or null when the
                        // service finds none.
                        OrgStudentCourse orgStudentCourse = orgStudentCourseService.getBySidAndCid(orgId.longValue(), orgStudent.getStudentId(), orgCourse.getId());
                        // A new enrolment is saved already NORMAL and with status 0, so neither
                        // update below runs for it.
                        if (orgStudentCourse == null) {
                            orgStudentCourse = new OrgStudentCourse();
                            orgStudentCourse.setCourseId(orgCourse.getId());
                            orgStudentCourse.setCreateTime(new Date());
                            orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
                            orgStudentCourse.setOrgId(orgId.longValue());
                            orgStudentCourse.setStudentMobile(orgStudent.getMobile());
                            orgStudentCourse.setStudentName(orgStudent.getName());
                            orgStudentCourse.setUserId(orgStudent.getStudentId());
                            orgStudentCourse.setStatus(0);
                            orgStudentCourseService.saveOrgStudentCourse(orgStudentCourse);
                        }
                        // A previously deleted enrolment is restored rather than duplicated.
                        if (orgStudentCourse.getDelStatus() == DeleteStatus.DELETED.getValue()) {
                            orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
                            orgStudentCourseService.updateOrgStudentCourse(orgStudentCourse);
                        }
                        // Status is reset to 0 on every import, so re-importing reactivates an
                        // existing enrolment.
                        if (orgStudentCourse.getStatus() != 0) {
                            orgStudentCourse.setStatus(0);
                            orgStudentCourseService.updateOrgStudentCourse(orgStudentCourse);
                        }

                        //为学生插入尚未开始的课节
                        if (CollectionUtils.isNotEmpty(orgClassLessons)) {
                            List<OrgStudentLesson> orgStudentLessons = Lists.newArrayList();
                            // Neither count given: the student joins every upcoming lesson of the
                            // course.
                            if (importStudent.getInsertCount() == null && importStudent.getLessonCount() == null) {
                                for (OrgClassLesson orgClassLesson : orgClassLessons) {
                                    OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
                                    orgStudentLesson.setCreateTime(new Date());
                                    orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
                                    orgStudentLesson.setLessonId(orgClassLesson.getId());
                                    orgStudentLesson.setOrgId(orgId.longValue());
                                    orgStudentLesson.setStudentMobile(orgStudent.getMobile());
                                    orgStudentLesson.setStudentName(orgStudent.getName());
                                    orgStudentLesson.setUserId(orgStudent.getStudentId());
                                    orgStudentLessons.add(orgStudentLesson);
                                }
                            } else if (importStudent.getLessonCount() != null && importStudent.getInsertCount() == null) {
                                Integer lessonCount = Integer.valueOf(importStudent.getLessonCount().toString());
                                if (lessonCount >= orgClassLessons.size()) {
                                    for (OrgClassLesson orgClassLesson : orgClassLessons) {
                                        OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
                                        orgStudentLesson.setCreateTime(new Date());
                                        orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
                                        orgStudentLesson.setLessonId(orgClassLesson.getId());
                                        orgStudentLesson.setOrgId(orgId.longValue());
                                        orgStudentLesson.setStudentMobile(orgStudent.getMobile());
                                        orgStudentLesson.setStudentName(orgStudent.getName());
                                        orgStudentLesson.setUserId(orgStudent.getStudentId());
                                        orgStudentLessons.add(orgStudentLesson);
                                    }
                                } else {
                                    for (int i = 0; i < lessonCount; i++) {
                                        OrgClassLesson orgClassLesson = orgClassLessons.get(i);
                                        OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
                                        orgStudentLesson.setCreateTime(new Date());
                                        orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
                                        orgStudentLesson.setLessonId(orgClassLesson.getId());
                                        orgStudentLesson.setOrgId(orgId.longValue());
                                        orgStudentLesson.setStudentMobile(orgStudent.getMobile());
                                        orgStudentLesson.setStudentName(orgStudent.getName());
                                        orgStudentLesson.setUserId(orgStudent.getStudentId());
                                        orgStudentLessons.add(orgStudentLesson);
                                    }
                                }
                            } else if (importStudent.getLessonCount() == null && importStudent.getInsertCount() != null) {
                                // The count is parsed from its text form, so a non-integer value
                                // fails the row with the generic reason.
                                Integer insertCount = Integer.valueOf(importStudent.getInsertCount().toString());
                                // insertCount is taken as a 1-based position across ended plus
                                // upcoming lessons. Example: 3 ended lessons and insertCount 5
                                // give point = 1, so the first upcoming lesson is skipped. If
                                // point reaches the list size, nothing is added. An insertCount at
                                // or below the ended count adds every upcoming lesson.
                                if (insertCount > endLessons.size()) {
                                    int point = insertCount - endLessons.size() - 1;
                                    // Runs from point to the last upcoming lesson, so every lesson
                                    // from the chosen position onward is added.
                                    for (; point < orgClassLessons.size(); point++) {
                                        OrgClassLesson orgClassLesson = orgClassLessons.get(point);
                                        OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
                                        orgStudentLesson.setCreateTime(new Date());
                                        orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
                                        orgStudentLesson.setLessonId(orgClassLesson.getId());
                                        orgStudentLesson.setOrgId(orgId.longValue());
                                        orgStudentLesson.setStudentMobile(orgStudent.getMobile());
                                        orgStudentLesson.setStudentName(orgStudent.getName());
                                        orgStudentLesson.setUserId(orgStudent.getStudentId());
                                        orgStudentLessons.add(orgStudentLesson);
                                    }
                                } else {
                                    for (OrgClassLesson orgClassLesson : orgClassLessons) {
                                        OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
                                        orgStudentLesson.setCreateTime(new Date());
                                        orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
                                        orgStudentLesson.setLessonId(orgClassLesson.getId());
                                        orgStudentLesson.setOrgId(orgId.longValue());
                                        orgStudentLesson.setStudentMobile(orgStudent.getMobile());
                                        orgStudentLesson.setStudentName(orgStudent.getName());
                                        orgStudentLesson.setUserId(orgStudent.getStudentId());
                                        orgStudentLessons.add(orgStudentLesson);
                                    }
                                }
                            } else if (importStudent.getLessonCount() != null && importStudent.getInsertCount() != null) {
                                // Both counts are parsed from text, and if either fails to parse
                                // the row fails.
                                Integer insertCount = Integer.valueOf(importStudent.getInsertCount().toString());
                                Integer lessonCount = Integer.valueOf(importStudent.getLessonCount().toString());
                                int start = 0;
                                int end = lessonCount;
                                // Both counts given: a window of lessonCount lessons starting at
                                // the same offset as above. Example: 3 ended, insertCount 5 and
                                // lessonCount 4 give start 1 and end 5, i.e. indexes 1 to 4. If
                                // insertCount does not pass the ended count, the window starts at
                                // 0.
                                if (insertCount > endLessons.size()) {
                                    start = insertCount - endLessons.size() - 1;
                                    end = start + lessonCount;
                                }
                                // Clips the window to the upcoming list. With 4 upcoming lessons,
                                // an end of 5 becomes 4.
                                if (end > orgClassLessons.size()) {
                                    end = orgClassLessons.size();
                                }
                                // A negative lessonCount leaves end below start, so the loop adds
                                // nothing.
                                for (; start < end; start++) {
                                    OrgClassLesson orgClassLesson = orgClassLessons.get(start);
                                    OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
                                    orgStudentLesson.setCreateTime(new Date());
                                    orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
                                    orgStudentLesson.setLessonId(orgClassLesson.getId());
                                    orgStudentLesson.setOrgId(orgId.longValue());
                                    orgStudentLesson.setStudentMobile(orgStudent.getMobile());
                                    orgStudentLesson.setStudentName(orgStudent.getName());
                                    orgStudentLesson.setUserId(orgStudent.getStudentId());
                                    orgStudentLessons.add(orgStudentLesson);
                                }
                            }
                            // saveAll is called only when at least one lesson was selected.
                            if (CollectionUtils.isNotEmpty(orgStudentLessons)) {
                                orgStudentLessonDao.saveAll(orgStudentLessons);
                            }
                        }
                        // Closes the enrolment and lesson timer for a successful row.
                        Date end_3 = dfs_3.parse(dfs_3.format(new Date()));
                        l_3 = end_3.getTime() - start_3.getTime();
                        lessonTime = lessonTime + l_3;

                    } catch (BussinessException be) {
                        log.warn("save importStudent error!,importStudent:{}", importStudent, be);
                        importStudent.setErrReason(be.getMessage());
                        appendErrorData(taskId, importStudent);
                    } catch (Exception e) {
                        log.error("save importStudent error!,importStudent:{}", importStudent, e);
                        importStudent.setErrReason("系统无法插入此数据，请联系星桥工作人员为您排查");
                        appendErrorData(taskId, importStudent);
                    }
                }
                // Reached only when the batch is non-empty. An empty batch leaves its flag in map
                // untouched.
                map.put(id, true);
                // Timings are in milliseconds: l_1 for the up-front lookups, and the two totals
                // summed over successful rows.
                log.info("查询耗时：{}", l_1);
                log.info("插入学生总时间{}", studentTime);
                log.info("插入学生课程、课结的总时间{}", lessonTime);
            }

            //如果所有的都进行完了，将状态置为finish
            Boolean allFinish = true;

            // One unfinished worker keeps the task out of PROCESSED. The last worker to finish is
            // the one that sets the status.
            for (Boolean value : map.values()) {
                // Each Boolean is unboxed here, so a null flag throws and the outer catch marks
                // the task ERROR.
                if (!value) {
                    allFinish = false;
                    break;
                }
            }
            if (allFinish) {
                // Null sizes leave the counters built up by appendErrorData unchanged.
                setTaskStatusProcessed(taskId, null, null);
            }
        } catch (Throwable t) {
            log.error("save student to orgcourse error!", t);
            // This and the PROCESSED write both overwrite the same status key, so the key holds
            // whichever of the two any worker wrote last.
            setTaskStatusError(taskId);
        } finally {
            // Runs after every run, success or failure, and removes the per-org task key whatever
            // the other flags in map say.
            clearOrgTask(orgId);
        }
    }

    /**
     * Marks the task failed by overwriting its status key with the ERROR code as text.
     */
    protected void setTaskStatusError(final String taskId) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                // Overwrites the status and restarts its 7200-second TTL.
                connection.setEx(getStatusKey(taskId).getBytes(), EXPIRE, UploadFileStatus.ERROR.getCode().toString().getBytes());
                return true;
            }
        });
    }

    protected void setTaskStatusProcessing(final String taskId) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                connection.setEx(getStatusKey(taskId).getBytes(), EXPIRE, UploadFileStatus.PROCESSING.getCode().toString().getBytes());
                return true;
            }
        });
    }

    /**
     * Key is taskId followed by the suffix. A null taskId becomes the text "null".
     */
    private final String getStatusKey(String taskId) {
        return new StringBuilder(String.valueOf(taskId)).append(STATUS_SUFFIX).toString();
    }

    /**
     * List holding one JSON string per failed row, newest first because rows are pushed on the
     * left.
     */
    private final String getErrDataKey(String taskId) {
        return new StringBuilder(String.valueOf(taskId)).append(INVALID_LIST_SUFFIX).toString();
    }

    private final String getValidDataKey(String taskId) {
        return new StringBuilder(String.valueOf(taskId)).append(VALID_LIST_SUFFIX).toString();
    }

    /**
     * Counter keys are changed as integers by INCR and DECR in appendErrorData and overwritten as
     * decimal text by setTaskStatusProcessed.
     */
    private final String getErrDataSizeKey(String taskId) {
        return new StringBuilder(String.valueOf(taskId)).append(INVALID_LIST_SIZE_SUFFIX).toString();
    }

    private final String getValidDataSizeKey(String taskId) {
        return new StringBuilder(String.valueOf(taskId)).append(VALID_LIST_SIZE_SUFFIX).toString();
    }

    /**
     * Called from both row catch blocks after errReason is set, so the stored JSON includes the
     * reason.
     */
    protected void appendErrorData(final String taskId, final Object data) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                // Each failed row adds its JSON to the invalid list and moves one count from the
                // valid size counter to the invalid size counter. Every key's TTL restarts at each
                // append.
                redisTemplate.opsForList().leftPush(getErrDataKey(taskId), JacksonUtil.obj2Str(data));
                // TimeUnit.SECONDS.toSeconds leaves EXPIRE unchanged, so this is 7200 seconds.
                connection.expire(getErrDataKey(taskId).getBytes(), TimeUnit.SECONDS.toSeconds(EXPIRE));

                // INCR on a missing key starts from 0, so the first failed row sets the invalid
                // counter to 1.
                connection.incr(getErrDataSizeKey(taskId).getBytes());
                connection.expire(getErrDataSizeKey(taskId).getBytes(), TimeUnit.SECONDS.toSeconds(EXPIRE));

                // DECR also starts from 0 on a missing key, so without a preset valid count the
                // counter goes negative, for example -1 after the first failure.
                connection.decr(getValidDataSizeKey(taskId).getBytes());
                connection.expire(getValidDataSizeKey(taskId).getBytes(), TimeUnit.SECONDS.toSeconds(EXPIRE));
                return true;
            }
        });
    }

    /**
     * Deletes only the orgId-based task key; the status, list and counter keys stay until their
     * TTL runs out.
     */
    protected void clearOrgTask(final Integer orgId) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                connection.del(getTaskKey(orgId).getBytes());
                return true;
            }
        });
    }

    /**
     * Always writes PROCESSED. A size counter is overwritten only when its argument is non-null.
     */
    protected void setTaskStatusProcessed(final String taskId, final Integer validSize, final Integer errSize) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                // SETEX writes the value and its 7200-second TTL in one command, replacing any
                // earlier status.
                connection.setEx(getStatusKey(taskId).getBytes(), EXPIRE, UploadFileStatus.PROCESSED.getCode().toString().getBytes());
                if (errSize != null) {
                    connection.setEx(getErrDataSizeKey(taskId).getBytes(), EXPIRE, String.valueOf(errSize).getBytes());
                }
                if (validSize != null) {
                    connection.setEx(getValidDataSizeKey(taskId).getBytes(), EXPIRE, String.valueOf(validSize).getBytes());
                }
                return true;
            }
        });
    }

    /**
     * One key per org, independent of taskId. A null orgId gives "null_task_tx".
     */
    private final String getTaskKey(Integer orgId) {
        return new StringBuilder().append(orgId).append(TASK_SUFFIX).toString();
    }
}
