/*
 * Runs spreadsheet imports of class courses, one-to-one courses, class-hour courses and their
 * students as two-step tasks backed by Redis. An upload method refuses to start while the org has
 * a save running and checks the file's header row against a template. It then validates the rows
 * on a pool thread and caches the valid and invalid rows as JSON lists under a new task id,
 * together with a status and two row counts. A save method given that task id claims a per-org
 * busy key, reads the cached valid rows and writes courses or students on a pool thread; rows that
 * fail are appended to the invalid list and the counts are adjusted. getTaskStatus and the list
 * getters let callers poll progress and fetch both lists, and every key written lives for EXPIRE
 * seconds.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.constant.ErpBizConf;
import com.ixtavan.tianxiao.biz.erp.constant.UploadFileStatus;
import com.ixtavan.tianxiao.biz.erp.service.CourseClassService;
import com.ixtavan.tianxiao.biz.erp.service.ErpUploadService;
import com.ixtavan.tianxiao.biz.erp.thread.SaveStudentsThread;
import com.ixtavan.tianxiao.biz.erp.util.ErpUploadFileUtil;
import com.ixtavan.tianxiao.biz.erp.vo.ImportCourse;
import com.ixtavan.tianxiao.biz.erp.vo.ImportStudent;
import com.ixtavan.tianxiao.constants.OrgCourseStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.sal.course.service.impl.ImportOrgCourseProcessServiceImpl;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Keeps no per-task state in fields: each task's status, rows and counts live in Redis under keys
 * built from the task id, and the only in-memory link between an upload call and its worker is the
 * file reader and header list captured by the Runnable.
 */
@Service
public class ErpUploadServiceImpl implements ErpUploadService {

    private static final Logger log = LoggerFactory.getLogger(ErpUploadServiceImpl.class);


    /**
     * Lifetime in seconds for every key this class writes: 2 * 3600 = 7200, two hours. The list
     * readers and appendErrorData restart it on the keys they touch.
     */
    public static final Long EXPIRE = 2 * 3600l;

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Declared optional, yet every upload and save method that passes its checks hands its work to
     * this pool, and saveStudents also submits its per-part tasks to the same pool.
     */
    @Autowired(required = false)
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private OrgCourseService orgCourseService;
    /**
     * Only handed on to the student save tasks built in saveStudents.
     */
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;

    @Autowired
    private OrgStudentService orgStudentService;
    @Autowired
    private OrgStudentCourseService orgStudentCourseService;
    /**
     * Like orgClassLessonDao, only passed on to SaveStudentsThread.
     */
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    /**
     * Used only by save1V1Student, to create the one-to-one class relation for each row.
     */
    @Autowired
    private CourseClassService courseClassService;
    @Autowired
    private OrgSignupCourseService orgSignupCourseService;
    @Autowired
    private OrgSignupCourseLessonService signupCourseLessonService;

	/**
	 * Used only by save1V1Student, to find an existing course relation of a known student.
	 */
	@Autowired
	private OrgStudentCourseDao orgStudentCourseDao;

    @Override
    public String uploadCourse(final MultipartFile file) throws Exception {

        // The org id is read on the calling thread and feeds only the busy check; nothing ties the
        // cached rows to the org, so a later save takes its org from its own context.
        final Integer orgId = TianxiaoPCContext.getOrgId();
        // Only a running save blocks an upload: uploads read the org key but never set it, so two
        // uploads for one org can run at once, each under its own task id.
        boolean isProcessing = isTaskProcessing(orgId);
        if (isProcessing) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }
        final String taskId = UUID.randomUUID().toString();
        final UploadFileReaderService uploadFileService = ErpUploadFileUtil.getUploadFileService(file);
        List<String> templateHeader = ErpUploadFileUtil.getTemplateHeader("import_course.xlsx");
        // The first readData call consumes the header row, so the worker's loop starts at the
        // first data row; the worker keeps reading from this same reader after this method has
        // returned.
        final List<String> headers = ErpUploadFileUtil.tranHeader(uploadFileService.readData());
        // The error-reason column is appended when missing, so a file with or without that column
        // compares the same; for any file to pass, the template header must contain it too.
        if (!headers.contains("错误原因")) {
            headers.add("错误原因");
        }
        log.debug("*******************temp:{},file:{}", templateHeader, headers);
        // isEqualCollection ignores order but counts repeats, so columns may be rearranged as long
        // as each template header appears the same number of times; a renamed, missing or extra
        // column fails here, before any worker starts.
        if (!(CollectionUtils.isEqualCollection(templateHeader, headers))) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "请使用系统模板");
        }

        // Validation and caching run on the pool and the task id is returned at once; until the
        // worker's first status write, getTaskStatus already reports PROCESSING because a missing
        // status key defaults to it.
        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    setTaskStatusProcessing(taskId);

                    List<ImportCourse> errList = Lists.newArrayList();
                    List<ImportCourse> validList = Lists.newArrayList();
                    Object[] lineData = null;
                    // The error-reason column maps to no input field, so it is dropped before the
                    // rows are read; the value at index i is then paired with headers.get(i),
                    // tying values to the file's header positions rather than to the template
                    // order.
                    headers.remove("错误原因");
                    try {
                        while ((lineData = uploadFileService.readData()) != null) {
                            boolean invalid = false;
                            ImportCourse importCourse = new ImportCourse();
                            // Every column is checked even after one fails, and each failure
                            // overwrites errReason, so a row reports only its last failing column:
                            // with a blank first column and a badly formatted third, the third
                            // column's format message is the one cached.
                            for (int i = 0; i < headers.size(); i++) {
                                Object value = lineData[i];
                                // The format is looked up by the header text itself and supplies
                                // the bean property, the pattern and the format message for that
                                // column.
                                ImportOrgCourseProcessServiceImpl.CourseFormat courseFormat = ErpUploadFileUtil.colMap.get(headers.get(i));
                                if (value == null || StringUtils.isBlank(value.toString().trim())) {
                                    invalid = true;
                                    BeanUtils.setProperty(importCourse, "errReason", "【" + headers.get(i) + "】不能为空");
                                } else {
                                    // The trimmed text is set on the bean before the pattern
                                    // check, so an invalid row still carries what was entered;
                                    // Pattern.matches tests the untrimmed text and must match all
                                    // of it.
                                    BeanUtils.setProperty(importCourse, courseFormat.getFieldName(), value.toString().trim());
                                    if (!Pattern.matches(courseFormat.getFormatRegex(), value.toString())) {
                                        BeanUtils.setProperty(importCourse, "errReason", courseFormat.getFormatMsg());
                                        invalid = true;
                                    }
                                }
                            }
                            // Invalid rows keep the values set so far plus errReason; both lists
                            // are cached in one step only after the whole file has been read.
                            if (invalid) {
                                errList.add(importCourse);
                                continue;
                            }
                            validList.add(importCourse);
                        }
                    } catch (Exception e) {
                        // Any exception while reading, such as a data row shorter than the header
                        // list, marks the task ERROR and returns before caching, so neither list
                        // nor either count is written for this task.
                        log.error("valid upload course error~!", e);
                        setTaskStatusError(taskId);
                        return;
                    }
                    // cache data
                    cacheCourseData(taskId, validList, errList);
                    // Counts are written after the lists are cached, so a poller that sees
                    // PROCESSED finds both lists in place; for a ten-row file with two bad rows
                    // the counts are 8 valid and 2 invalid.
                    setTaskStatusProcessed(taskId, validList.size(), errList.size());
                } catch (Throwable t) {
                    // Here the outer catch only logs, so the status stays at whatever was written
                    // last.
                    log.error("upload course error!", t);
                }

            }
        });
        // The caller keeps this id to poll getTaskStatus, fetch the two lists and start
        // saveCourse.
        return taskId;
    }

    /**
     * Deleting the org key lets the org start its next upload or save; each save worker calls this
     * in its finally block, so the key goes away after success, a failed row or an ERROR status
     * alike.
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
     * Writes PROCESSED and, only for a count that is given, its size key. Save workers pass null
     * for both, keeping the counts from validation as adjusted by appendErrorData; an empty save
     * passes 0 and null, setting the valid count to 0 and leaving the invalid count as it was.
     */
    protected void setTaskStatusProcessed(final String taskId, final Integer validSize, final Integer errSize) {
        redisTemplate.execute(new RedisCallback<Boolean>() {

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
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
     * Rows are pushed on the left in list order, so the first row ends up at the right end, where
     * the getters read first. The lifetime is set only for a non-empty list, because an empty list
     * creates no key.
     */
    protected void cacheCourseData(final String taskId, final List<ImportCourse> validList, final List<ImportCourse> errList) {
        // Rows are stored as JSON text from JacksonUtil.obj2Str, and readCachedRows parses them
        // back with str2Obj into the class the calling getter names.
        redisTemplate.execute(new RedisCallback<Boolean>() {

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                // A task id is a new UUID per upload, so its lists start empty here;
                // appendErrorData later pushes more rows onto the invalid list during a save.
                if (CollectionUtils.isNotEmpty(validList)) {
                    for (ImportCourse importCourse : validList) {
                        redisTemplate.opsForList().leftPush(getValidDataKey(taskId), JacksonUtil.obj2Str(importCourse));
                    }
                    connection.expire(getValidDataKey(taskId).getBytes(), EXPIRE);
                }
                if (CollectionUtils.isNotEmpty(errList)) {
                    for (ImportCourse importCourse : errList) {
                        redisTemplate.opsForList().leftPush(getErrDataKey(taskId), JacksonUtil.obj2Str(importCourse));
                    }
                    connection.expire(getErrDataKey(taskId).getBytes(), EXPIRE);
                }
                return true;
            }
        });

    }

    /**
     * Only the status changes: count keys written earlier keep their values and the lists stay in
     * place.
     */
    protected void setTaskStatusError(final String taskId) {
        redisTemplate.execute(new RedisCallback<Boolean>() {

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                connection.setEx(getStatusKey(taskId).getBytes(), EXPIRE, UploadFileStatus.ERROR.getCode().toString().getBytes());
                return true;
            }
        });
    }

    /**
     * Every worker writes this first; getTaskStatus reports the same code when no status key
     * exists at all.
     */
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
     * One key per org, shared by every kind of save, so a class-course save blocks a student save
     * for the same org and the reverse.
     */
    private final String getTaskKey(final Integer orgId) {
        return RedisKeyEnums.ERP.TASK_SUFFIX.getRedisKey() + orgId;
    }

    /**
     * Status, list and count keys depend only on the task id; course and student tasks use the
     * same key shapes, so what a list holds depends on which upload created the id.
     */
    private final String getStatusKey(final String taskId) {
        return RedisKeyEnums.ERP.STATUS_SUFFIX.getRedisKey() + taskId;
    }

    private final String getErrDataKey(final String taskId) {
        return RedisKeyEnums.ERP.INVALID_LIST_SUFFIX.getRedisKey() + taskId;
    }

    private final String getValidDataKey(final String taskId) {
        return RedisKeyEnums.ERP.VALID_LIST_SUFFIX.getRedisKey() + taskId;
    }

    /**
     * Both count keys hold decimal text, so INCR and DECR in appendErrorData can change them in
     * place.
     */
    private final String getErrDataSizeKey(final String taskId) {
        return RedisKeyEnums.ERP.INVALID_LIST_SIZE_SUFFIX.getRedisKey() + taskId;
    }

    private final String getValidDataSizeKey(final String taskId) {
        return RedisKeyEnums.ERP.VALID_LIST_SIZE_SUFFIX.getRedisKey() + taskId;
    }

    @Override
    public List<ImportCourse> getValidCourseList(final String taskId) {
        // saveCourse loads the rows it saves through this getter.
        return readCachedRows(getValidDataKey(taskId), ImportCourse.class, "uploadcourse getValidList error!");
    }

    /**
     * Same read as getValidCourseList, on the invalid-data key.
     */
    @Override
    public List<ImportCourse> getInValidCourseList(final String taskId) {
        return readCachedRows(getErrDataKey(taskId), ImportCourse.class, "uploadcourse getValidList error!");
    }

    /**
     * Reading leaves the list in place: one range call takes all entries, and walking them from
     * the right end yields the rows in the order they were cached, because the cache methods
     * pushed them on the left. An entry that fails to parse is logged, skipped and stays in the
     * list. The expire then restarts the list's two-hour lifetime; on an empty or missing list it
     * finds no key to act on.
     */
    private <T> List<T> readCachedRows(final String key, final Class<T> type, final String errMsg) {
        List<T> data = Lists.newArrayList();
        // range(key, 0, -1) covers the whole list, and a missing key yields an empty list, so an
        // expired or unknown task id reads as no rows.
        List<String> cached = redisTemplate.opsForList().range(key, 0, -1);
        if (cached != null) {
            // Lists.reverse is a reversed view: rows A, B, C pushed on the left are stored as C,
            // B, A and come back as A, B, C.
            for (String row : Lists.reverse(cached)) {
                try {
                    data.add(JacksonUtil.str2Obj(row, type));
                } catch (Exception e) {
                    log.error(errMsg, e);
                }
            }
        }
        redisTemplate.expire(key, EXPIRE, TimeUnit.SECONDS);
        return data;
    }

    @Override
    public Map<String, String> getTaskStatus(final String taskId) {
        // Reads the status and both count keys in one callback and returns them as strings; status
        // and taskId are always in the map, and each count only when its key exists.
        return redisTemplate.execute(new RedisCallback<Map<String, String>>() {

            @Override
            public Map<String, String> doInRedis(RedisConnection connection) throws DataAccessException {
                byte[] statusBytes = connection.get(getStatusKey(taskId).getBytes());
                byte[] invalidDataSizeBytes = connection.get(getErrDataSizeKey(taskId).getBytes());
                byte[] validDataSizeBytes = connection.get(getValidDataSizeKey(taskId).getBytes());

                // A missing status key is reported as PROCESSING, so an id that was never issued
                // or has expired looks like a task still running.
                String status = UploadFileStatus.PROCESSING.getCode().toString();
                Map<String, String> data = Maps.newHashMap();
                if (statusBytes != null) {
                    status = redisTemplate.getStringSerializer().deserialize(statusBytes);
                }
                if (invalidDataSizeBytes != null) {
                    data.put("invalidDataSize", redisTemplate.getStringSerializer().deserialize(invalidDataSizeBytes));
                }
                if (validDataSizeBytes != null) {
                    data.put("validDataSize", redisTemplate.getStringSerializer().deserialize(validDataSizeBytes));
                }
                data.put("status", status);
                data.put("taskId", taskId);
                return data;
            }
        });
    }

    @Override
    public void saveCourse(final String taskId) {
        // The cached rows are read before the org id is checked, so even a call that returns early
        // restarts the valid list's lifetime.
        final List<ImportCourse> importCourses = getValidCourseList(taskId);
        final Integer orgId = TianxiaoPCContext.getOrgId();

        if (orgId == null) {
            log.error("saveCourse error!orgId is null");
            return;
        }

        // With no cached valid rows, because the list expired, was empty or the id is unknown, the
        // task is marked PROCESSED with a valid count of 0 and nothing is claimed or saved.
        if (CollectionUtils.isEmpty(importCourses)) {
            setTaskStatusProcessed(taskId, 0, null);
            return;
        }

        // The org key is claimed atomically at this check and written again once the worker starts.
        if (!claimOrgTask(orgId)) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }

        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The status returns to PROCESSING for the save, so one task id reports
                    // PROCESSED after the upload, then PROCESSING, then PROCESSED or ERROR.
                    setTaskStatusProcessing(taskId);
                    initOrgTask(orgId);
                    if (CollectionUtils.isNotEmpty(importCourses)) {
                        // save valid data & return status
                        for (ImportCourse importCourse : importCourses) {
                            try {
                                // buildCourse returns null when a required field is missing; that
                                // case and any exception from building or saving fail only this
                                // row, and the loop goes on to the next.
                                OrgCourseInfoDto course = buildCourse(importCourse);
                                if (course == null) {
                                    throw new Exception("非法值");
                                }
                                orgCourseService.saveOrUpdateCourse(orgId.longValue(), course, false, true);
                            } catch (Exception e) {
                                log.error("save importCourse error!,importCourse:{}", importCourse, e);
                                importCourse.setErrReason("系统错误，无法插入，请联系天校工作人员为您排查");
                                // The row goes onto the invalid list with a general message in
                                // place of the caught error, and the counts shift by one: 10 valid
                                // and 2 invalid become 9 and 3.
                                appendErrorData(taskId, importCourse);
                            }
                        }
                    }
                    // Null for both counts keeps the values that appendErrorData adjusted.
                    setTaskStatusProcessed(taskId, null, null);
                } catch (Throwable t) {
                    // Only errors outside the per-row catch get here, for example a failing status
                    // write, and they mark the whole task ERROR.
                    log.error("save couers error!", t);
                    setTaskStatusError(taskId);
                } finally {
                    // Runs after success and after errors alike; without it the org key would
                    // block every upload and save for the org until EXPIRE.
                    clearOrgTask(orgId);
                }
            }
        });
    }

    /**
     * The save workers call this for each row that fails to save. INCR on a missing key starts
     * from 0, so the first failure of a task with no invalid count writes 1; DECR likewise gives
     * -1 on a missing valid count. Each key's lifetime is restarted after it changes.
     */
    protected void appendErrorData(final String taskId, final Object data) {
        redisTemplate.execute(new RedisCallback<Boolean>() {

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                redisTemplate.opsForList().leftPush(getErrDataKey(taskId), JacksonUtil.obj2Str(data));
                connection.expire(getErrDataKey(taskId).getBytes(), EXPIRE);
                connection.incr(getErrDataSizeKey(taskId).getBytes());
                connection.expire(getErrDataSizeKey(taskId).getBytes(), EXPIRE);
                connection.decr(getValidDataSizeKey(taskId).getBytes());
                connection.expire(getValidDataSizeKey(taskId).getBytes(), EXPIRE);
                return true;
            }
        });
    }

    /**
     * The value "1" is never read; only the key's existence is checked. It is written inside the
     * worker, after the caller's check has already passed.
     */
    protected void initOrgTask(final Integer orgId) {
        redisTemplate.execute(new RedisCallback<Boolean>() {

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                connection.setEx(getTaskKey(orgId).getBytes(), EXPIRE, "1".getBytes());
                return true;
            }
        });

    }

    /**
     * Maps a validated class-course row onto a course with fixed settings: in progress, a class,
     * charged by periods and per time. Returns null when the name, price, freq or max students is
     * null. The price is capped: an input above ErpBizConf.MAX_COURSE_PRICE is stored as that cap,
     * smaller ones unchanged. Text that is not a number makes Double.valueOf or Integer.valueOf
     * throw, and saveCourse records that as a failed row.
     */
    private OrgCourseInfoDto buildCourse(ImportCourse importCourse) {
        OrgCourseInfoDto course = new OrgCourseInfoDto();
        if (importCourse.getCourseName() == null || importCourse.getCoursePrice() == null
                || importCourse.getFreq() == null || importCourse.getMaxStudent() == null) {
            return null;
        }
        course.setCourseName(importCourse.getCourseName().toString());
        
        Double inputCoursePrice = Double.valueOf(importCourse.getCoursePrice().toString());
        Double coursePrice = inputCoursePrice > ErpBizConf.MAX_COURSE_PRICE ? ErpBizConf.MAX_COURSE_PRICE : inputCoursePrice;
        course.setCoursePrice(coursePrice);
        
        course.setFreq(Integer.valueOf(importCourse.getFreq().toString()));
        course.setMaxStudent(Integer.valueOf(importCourse.getMaxStudent().toString()));
        course.setStatus(OrgCourseStatus.IN_PROGRESS.getCode());
        course.setIsClass(CourseTypeEnum.IS_CLASS_TRUE.getCode());
        course.setIsCourse(CourseTypeEnum.IS_COURSE_TRUE.getCode());
        course.setCourseType(CourseTypeEnum.COURSE_TYPE_CLASS.getCode());
        course.setChargeType(ChargeType.BY_PERIODS.getCode());
        course.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
        return course;
    }

    /**
     * Like buildCourse for a one-to-one course, but only the name and price are required; it
     * charges by class hour, takes the unit from the row's unit text through ChargeUnit.getByDesc,
     * and marks the course as not a class.
     */
    private OrgCourseInfoDto build1V1Course(ImportCourse importCourse) {
        OrgCourseInfoDto course = new OrgCourseInfoDto();
        if (importCourse.getCourseName() == null || importCourse.getCoursePrice() == null) {
            return null;
        }
        course.setCourseName(importCourse.getCourseName().toString());
        
        Double inputCoursePrice = Double.valueOf(importCourse.getCoursePrice().toString());
        Double coursePrice = inputCoursePrice > ErpBizConf.MAX_COURSE_PRICE ? ErpBizConf.MAX_COURSE_PRICE : inputCoursePrice;
        course.setCoursePrice(coursePrice);
        
        course.setChargeType(ChargeType.BY_CLASSHOUR.getCode());
        course.setChargeUnit(ChargeUnit.getByDesc(importCourse.getChargeUnit()).getCode());
        course.setStatus(OrgCourseStatus.IN_PROGRESS.getCode());
        course.setIsClass(CourseTypeEnum.IS_CLASS_FALSE.getCode());
        course.setIsCourse(CourseTypeEnum.IS_COURSE_TRUE.getCode());
        course.setCourseType(CourseTypeEnum.COURSE_TYPE_1v1.getCode());
        return course;
    }

    /**
     * Same header check and worker as uploadCourse, against the student template, with rules that
     * differ by column. After all rows are read, two more passes run: valid rows whose course name
     * matches no course, or matches several, move to the invalid list.
     */
    @Override
    public String uploadStudent(final MultipartFile file) throws Exception {
        final Integer orgId = TianxiaoPCContext.getOrgId();
        boolean isProcessing = isTaskProcessing(orgId);
        if (isProcessing) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }
        final String taskId = UUID.randomUUID().toString();
        final UploadFileReaderService uploadFileService = ErpUploadFileUtil.getUploadFileService(file);
        List<String> templateHeader = ErpUploadFileUtil.getTemplateHeader("import_student.xlsx");
        final List<String> headers = ErpUploadFileUtil.tranHeader(uploadFileService.readData());
        if (!headers.contains("错误原因")) {
            headers.add("错误原因");
        }
        if (!(CollectionUtils.isEqualCollection(templateHeader, headers))) {
            log.info("templateHeader:{}", templateHeader);
            log.info("headers:{}", headers);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "请使用系统模板");
        }

        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    setTaskStatusProcessing(taskId);
                    List<ImportStudent> errList = Lists.newArrayList();
                    List<ImportStudent> validList = Lists.newArrayList();
                    // validMobiles and validCourseNames feed the lookups after the loop; mobileMap
                    // holds earlier valid rows keyed by mobile and name joined with a bar, for the
                    // duplicate check.
                    List<String> validMobiles = Lists.newArrayList();
                    List<String> validCourseNames = Lists.newArrayList();
                    Map<String, ImportStudent> mobileMap = Maps.newHashMap();

                    Object[] lineData = null;
                    headers.remove("错误原因");
                    try {
                        while ((lineData = uploadFileService.readData()) != null) {
                            boolean invalid = false;
                            // Counts how many of the two lesson-count columns are blank in this
                            // row; it can reach 2 only once both columns have been read.
                            Integer lessonCountFiledNull = 0;
                            ImportStudent importStudent = new ImportStudent();
                            for (int i = 0; i < headers.size(); i++) {
                                Object value = lineData[i];
                                ErpUploadFileUtil.StudentFormat studentFormat = ErpUploadFileUtil.studentMap.get(headers.get(i));
                                // insertCount is optional: a blank cell is skipped and a filled
                                // one must match its pattern. The value is stored even when it
                                // fails, so the invalid row shows what was entered.
                                if (studentFormat.getFieldName().equals("insertCount")) {
                                    if (value != null && StringUtils.isNoneBlank(value.toString().trim())) {
                                        if (!Pattern.matches(studentFormat.getFormatRegex(), value.toString())) {
                                            BeanUtils.setProperty(importStudent, "errReason", studentFormat.getFormatMsg());
                                            invalid = true;
                                        }
                                        BeanUtils.setProperty(importStudent, studentFormat.getFieldName(), value.toString().trim());
                                    }
                                } else if (studentFormat.getFieldName().equals("lessonCount") || studentFormat.getFieldName().equals("lessonCountExtra")) {
                                    if (value != null && StringUtils.isNoneBlank(value.toString().trim())) {
                                        if (!Pattern.matches(studentFormat.getFormatRegex(), value.toString())) {
                                            BeanUtils.setProperty(importStudent, "errReason", studentFormat.getFormatMsg());
                                            invalid = true;
                                        }
                                        BeanUtils.setProperty(importStudent, studentFormat.getFieldName(), value.toString().trim());
                                    } else {
                                        lessonCountFiledNull++;
                                    }
                                    if (!invalid && lessonCountFiledNull == 2) {
                                        BeanUtils.setProperty(importStudent, "errReason", "【剩余总课次（小时）】【剩余总课次（分钟）】不能同时为空");
                                        invalid = true;
                                    }
                                } else {
                                    // Every other column is required and must match its pattern
                                    // after trimming.
                                    if (value == null || StringUtils.isBlank(value.toString().trim())) {
                                        invalid = true;
                                        BeanUtils.setProperty(importStudent, "errReason", "【" + headers.get(i) + "】不能为空");
                                    } else {
                                        BeanUtils.setProperty(importStudent, studentFormat.getFieldName(), value.toString().trim());
                                        if (!Pattern.matches(studentFormat.getFormatRegex(), value.toString().trim())) {
                                            BeanUtils.setProperty(importStudent, "errReason", studentFormat.getFormatMsg());
                                            invalid = true;
                                        }
                                    }
                                }

                                // 表格内手机号、姓名、课程名称都相同的行视为重复数据
                                if (!invalid && importStudent.getStudentMobile() != null) {
                                    // The check runs after each column but can only hit once the
                                    // mobile, the name and the course name are set, since a null
                                    // course name fails the comparison. Rows (m, n, c) then (m, n,
                                    // c) make the second a duplicate; (m, n, d) passes.
                                    if (mobileMap.containsKey(importStudent.getStudentMobile() + "|" + importStudent.getStudentName())) {
                                        ImportStudent exist = mobileMap.get(importStudent.getStudentMobile().toString() + "|" +importStudent.getStudentName());
                                        if (exist.getCourseName() != null && importStudent.getCourseName() != null
                                                && (exist.getCourseName().toString().equals(importStudent.getCourseName().toString()))) {
                                            importStudent.setErrReason("该行与表格内其他行数据重复，无法导入");
                                            invalid = true;
                                        }
                                    }
                                }
                            }
                            // An invalid row never enters mobileMap, so a later copy of a rejected
                            // row is judged on its own.
                            if (invalid) {
                                errList.add(importStudent);
                                continue;
                            }
                            validList.add(importStudent);
                            // 记录已通过校验的行，用于判断后续行是否重复
                            mobileMap.put(importStudent.getStudentMobile().toString() + "|" +importStudent.getStudentName(), importStudent);
                            // 缓存手机号
                            validMobiles.add(importStudent.getStudentMobile().toString());
                        }

                        // 获取系统中已经存在的学生
                        List<StudentInfoDto> tempDtos = orgStudentService.listOrgStudentByMobiles(orgId.longValue(), validMobiles);
                        // The student lookup by mobile runs even when no row is valid; its results
                        // are gathered per mobile, and each remaining valid row adds its course
                        // name for the course lookup.
                        if (CollectionUtils.isNotEmpty(validList)) {

                            ArrayListMultimap<String, String> mobileNameMap = ArrayListMultimap.create();
                            for (StudentInfoDto dto : CollectionUtils.emptyIfNull(tempDtos)) {
                                mobileNameMap.put(dto.getMobile(), dto.getName());
                            }

                            for (Iterator<ImportStudent> iterator = validList.iterator();iterator.hasNext();) {
                                ImportStudent importStudent = iterator.next();
                                validCourseNames.add(importStudent.getCourseName());
                            }
                        }

                        // 校验课程名称在系统中存在且唯一
                        if (CollectionUtils.isNotEmpty(validList)) {
                            Map<String, Long> courseNameIdMap = Maps.newHashMap();
                            Map<String,Integer> courseNameCountMap = Maps.newHashMap();
                            List<Long> courseIds = Lists.newArrayList();
                            // Fetches the org's courses whose names appear in the valid rows and
                            // counts them per name, so a name shared by two courses gets count 2.
                            List<OrgCourse> orgCourses = orgCourseService.getAllOrgCoursesByNames(orgId.longValue(), validCourseNames);
                            if (CollectionUtils.isNotEmpty(orgCourses)) {
                                for (OrgCourse orgCourse : orgCourses) {
                                    courseNameIdMap.put(orgCourse.getName(), orgCourse.getId());

                                    if(courseNameCountMap.containsKey(orgCourse.getName())){
                                        Integer count = courseNameCountMap.get(orgCourse.getName());
                                        courseNameCountMap.put(orgCourse.getName(), ++count);
                                    }else{
                                        courseNameCountMap.put(orgCourse.getName(), 1);
                                    }

                                    courseIds.add(orgCourse.getId());
                                }
                            }

                            // Rows move from the valid list to the invalid list through
                            // iterator.remove, so the two lists never hold the same row. A name
                            // with no course fails first; a name matched by more than one course
                            // fails next, since the row could belong to either.
                            for (Iterator<ImportStudent> iterator = validList.iterator();iterator.hasNext();) {
                                ImportStudent importStudent = iterator.next();
                                if (!courseNameIdMap.containsKey(importStudent.getCourseName())) {
                                    importStudent.setErrReason("【班课课程名称】在系统不存在，请先手动录入班级，再批导班级学员");
                                    errList.add(importStudent);
                                    iterator.remove();
                                    continue;
                                }
                                if (courseNameCountMap.get(importStudent.getCourseName()) > 1) {
                                    importStudent.setErrReason("【班课课程名称】在系统有多个重名班级，重名班级的学员请手动录入");
                                    errList.add(importStudent);
                                    iterator.remove();
                                    continue;
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception here, including one from the student or course lookups,
                        // marks the task ERROR without caching either list.
                        log.error("valid upload student error~!", e);
                        setTaskStatusError(taskId);
                        return;
                    }
                    log.debug("*********************validstudentlist:{}", validList);
                    log.debug("*********************invalidstudentlist:{}", errList);
                    // cache data
                    cacheStudentData(taskId, validList, errList);
                    // Counts reflect the rows after the course check: 10 rows read, 2 failing a
                    // column and 1 naming an unknown course give 7 valid and 3 invalid.
                    setTaskStatusProcessed(taskId, validList.size(), errList.size());
                } catch (Exception e) {
                    log.error("valid upload student error~!", e);
                }
            }
        });
        return taskId;
    }

    /**
     * Same storage as cacheCourseData for student rows: pushed on the left, with the two-hour
     * lifetime set only on a non-empty list.
     */
    protected void cacheStudentData(final String taskId, final List<ImportStudent> validList, final List<ImportStudent> errList) {
        redisTemplate.execute(new RedisCallback<Boolean>() {

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                if (CollectionUtils.isNotEmpty(validList)) {
                    for (ImportStudent importStudent : validList) {
                        redisTemplate.opsForList().leftPush(getValidDataKey(taskId), JacksonUtil.obj2Str(importStudent));
                    }
                    connection.expire(getValidDataKey(taskId).getBytes(), EXPIRE);
                }
                if (CollectionUtils.isNotEmpty(errList)) {
                    for (ImportStudent importStudent : errList) {
                        redisTemplate.opsForList().leftPush(getErrDataKey(taskId), JacksonUtil.obj2Str(importStudent));
                    }
                    connection.expire(getErrDataKey(taskId).getBytes(), EXPIRE);
                }
                return true;
            }
        });

    }

    @Override
    public void saveStudents(final String taskId) {
        // The cached rows, the org id and the cascade id are taken on the calling thread; the
        // cascade id is passed unchanged to each part task.
        final List<ImportStudent> importStudents = getValidStudentList(taskId);
        final Integer orgId = TianxiaoPCContext.getOrgId();
        final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();

        // Unlike the empty case below, a null org id returns without writing any status.
        if (orgId == null) {
            log.warn("saveStudents error!orgId is null");
            return;
        }

        if (CollectionUtils.isEmpty(importStudents)) {
            setTaskStatusProcessed(taskId, 0, null);
            return;
        }

        if (!claimOrgTask(orgId)) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }
        log.info("main thread start……taskId:{}",taskId);

        threadPoolTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 标记该机构正在执行保存任务
                    initOrgTask(orgId);
                    setTaskStatusProcessing(taskId);
                    //开启多个线程
                    int n = 2;
                    int batchNum = 10;
                    // 按手机号取模将数据分成 n 份
                    List<List<ImportStudent>> partImportStudents = Lists.newArrayList();
                    for (int i=0; i<n; i++) {
                        partImportStudents.add(new ArrayList<ImportStudent>());
                    }
                    // Each row goes to part mobile % n: with n = 2 a mobile ending in 4 goes to
                    // part 0 and one ending in 7 to part 1, and rows sharing a mobile always land
                    // in the same part. A mobile that Long.valueOf cannot parse throws to the
                    // outer catch and marks the task ERROR before any part is submitted.
                    for (ImportStudent importStudent : importStudents) {
                        String studentMobile = importStudent.getStudentMobile();
                        Long mobile = Long.valueOf(studentMobile);
                        Long rem = mobile % n;
                        partImportStudents.get(rem.intValue()).add(importStudent);
                    }
                    // 各份数据的完成标记
                    Map<Integer,Boolean> map = Maps.newHashMap();
                    // Flags start false only for non-empty parts, keyed by the same index each
                    // part task receives through setId.
                    for(int i=0; i<partImportStudents.size(); i++) {
                        if (partImportStudents.get(i).size()>0) {
                            map.put(i, false);
                        }
                    }
                    Map<Integer, Future> futureMap = Maps.newHashMap();
                    for (int i=0; i<partImportStudents.size(); i++) {
                        List<ImportStudent> importStudentList = partImportStudents.get(i);
                        if (importStudentList.size()>0) {
                            // Each non-empty part gets its own SaveStudentsThread holding its
                            // rows, the task and org ids, the services it uses, its index and the
                            // one flags map shared by all parts; its Future is kept under the same
                            // index.
                            SaveStudentsThread saveStudentsThread = new SaveStudentsThread();
                            saveStudentsThread.setOrgId(orgId);
                            saveStudentsThread.setCascadeId(cascadeId);
                            saveStudentsThread.setTaskId(taskId);
                            saveStudentsThread.setImportStudents(importStudentList);

                            saveStudentsThread.setRedisTemplate(redisTemplate);
                            saveStudentsThread.setOrgStudentService(orgStudentService);
                            saveStudentsThread.setOrgStudentCourseService(orgStudentCourseService);
                            saveStudentsThread.setOrgStudentLessonDao(orgStudentLessonDao);
                            saveStudentsThread.setOrgCourseService(orgCourseService);
                            saveStudentsThread.setOrgClassLessonDao(orgClassLessonDao);
                            saveStudentsThread.setOrgSignupCourseService(orgSignupCourseService);
                            saveStudentsThread.setSignupCourseLessonService(signupCourseLessonService);
                            saveStudentsThread.setId(i);

                            saveStudentsThread.setMap(map);

                            Future future = threadPoolTaskExecutor.submit(saveStudentsThread);
                            futureMap.put(i, future);
                        }
                    }

                    // 等待所有线程执行完成
                    for (Future future : futureMap.values()) {
                        try {
                            // get blocks until that part finishes; a part's failure is only
                            // logged, the loop still waits for the remaining parts, and the task
                            // is then marked PROCESSED.
                            future.get();
                        } catch (InterruptedException e) {
                            log.error("save Students thread end interrupted error", e);
                        } catch (ExecutionException e) {
                            log.error("save Students thread end execution error", e);
                        }
                    }

                    log.info("main thread excute save student success……taskId:{}",taskId);

                    setTaskStatusProcessed(taskId, null, null);
                } catch (Throwable t) {
                    log.error("save student to orgcourse error!", t);
                    setTaskStatusError(taskId);
                } finally {
                    // Frees the org key once every part has been waited for, or after an error.
                    clearOrgTask(orgId);
                }
            }
        });
    }


    /**
     * Same read as getValidCourseList, parsing the rows as ImportStudent.
     */
    @Override
    public List<ImportStudent> getValidStudentList(final String taskId) {
        List<ImportStudent> data = readCachedRows(getValidDataKey(taskId), ImportStudent.class, "getValidStudentList getValidList error!");
        log.debug("getValidList :{}", data);
        return data;
    }

    /**
     * Same read on the invalid-data key, parsing the rows as ImportStudent.
     */
    @Override
    public List<ImportStudent> getInValidStudentList(final String taskId) {
        List<ImportStudent> data = readCachedRows(getErrDataKey(taskId), ImportStudent.class, "getInValidStudentList getValidList error!");
        log.debug("getInValidStudentList:{}", data);
        log.info("##### down data!!!!:{}", data);
        return data;
    }

    /**
     * True while the org key exists. The save methods claim that key through claimOrgTask, their
     * workers write it through initOrgTask and remove it in their finally block; the upload
     * methods only read it. The key carries
     * EXPIRE, so a key left by a worker that never reached its finally block disappears after two
     * hours.
     */
    private boolean isTaskProcessing(final Integer orgId) {
        return redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                return connection.exists(getTaskKey(orgId).getBytes());
            }
        });
    }

    /**
     * Sets the org key only if it is absent, with lifetime EXPIRE. True when this call set it.
     */
    private boolean claimOrgTask(final Integer orgId) {
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(getTaskKey(orgId), "1", EXPIRE, TimeUnit.SECONDS));
    }

    /**
     * Same steps as uploadCourse against the one-to-one course template and column formats; here
     * an error outside row reading also marks the task ERROR.
     */
    @Override
    public String upload1V1Course(final MultipartFile file) throws Exception {

        final Integer orgId = TianxiaoPCContext.getOrgId();
        boolean isProcessing = isTaskProcessing(orgId);
        if (isProcessing) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }
        final String taskId = UUID.randomUUID().toString();
        final UploadFileReaderService uploadFileService = ErpUploadFileUtil.getUploadFileService(file);
        List<String> templateHeader = ErpUploadFileUtil.getTemplateHeader("import_1V1_course.xlsx");
        final List<String> headers = ErpUploadFileUtil.tranHeader(uploadFileService.readData());
        if (!headers.contains("错误原因")) {
            headers.add("错误原因");
        }
        if (!(CollectionUtils.isEqualCollection(templateHeader, headers))) {
            log.debug("*******************temp:{},file:{}", templateHeader, headers);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "请使用系统模板");
        }
        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    setTaskStatusProcessing(taskId);

                    List<ImportCourse> errList = Lists.newArrayList();
                    List<ImportCourse> validList = Lists.newArrayList();
                    Object[] lineData = null;
                    headers.remove("错误原因");
                    try {
                        while ((lineData = uploadFileService.readData()) != null) {
                            boolean invalid = false;
                            ImportCourse importCourse = new ImportCourse();
                            for (int i = 0; i < headers.size(); i++) {
                                Object value = lineData[i];
                                // _1V1CourseMap supplies the field names, patterns and messages
                                // for the one-to-one course columns.
                                ImportOrgCourseProcessServiceImpl.CourseFormat courseFormat = ErpUploadFileUtil._1V1CourseMap.get(headers.get(i));
                                if (value == null || StringUtils.isBlank(value.toString().trim())) {
                                    invalid = true;
                                    BeanUtils.setProperty(importCourse, "errReason", "【" + headers.get(i) + "】不能为空");
                                } else {
                                    BeanUtils.setProperty(importCourse, courseFormat.getFieldName(), value.toString().trim());
                                    if (!Pattern.matches(courseFormat.getFormatRegex(), value.toString())) {
                                        BeanUtils.setProperty(importCourse, "errReason", courseFormat.getFormatMsg());
                                        invalid = true;
                                    }
                                }
                            }
                            if (invalid) {
                                errList.add(importCourse);
                                continue;
                            }
                            validList.add(importCourse);
                        }
                    } catch (Exception e) {
                        log.error("valid upload 1V1 course error~!", e);
                        setTaskStatusError(taskId);
                        return;
                    }
                    // cache data
                    cacheCourseData(taskId, validList, errList);
                    setTaskStatusProcessed(taskId, validList.size(), errList.size());
                } catch (Throwable t) {
                    log.error("upload 1v1 course error!", t);
                    setTaskStatusError(taskId);
                }

            }
        });
        return taskId;
    }

    /**
     * Reads the same valid-data key as getValidCourseList; save1V1Course and saveCourseByClassHour
     * load their rows through it.
     */
    @Override
    public List<ImportCourse> getValid1V1CourseList(final String taskId) {
        return readCachedRows(getValidDataKey(taskId), ImportCourse.class, "uploadcourse getValidList error!");
    }

    @Override
    public List<ImportCourse> getInValid1V1CourseList(final String taskId) {
        return readCachedRows(getErrDataKey(taskId), ImportCourse.class, "uploadcourse getInValidList error!");
    }

    /**
     * Same claim, worker and per-row error handling as saveCourse, building each course with
     * build1V1Course; here initOrgTask runs before the status write.
     */
    @Override
    public void save1V1Course(final String taskId) {
        final List<ImportCourse> importCourses = getValid1V1CourseList(taskId);
        final Integer orgId = TianxiaoPCContext.getOrgId();

        if (orgId == null) {
            log.error("save1V1Course error!orgId is null");
            return;
        }

        if (CollectionUtils.isEmpty(importCourses)) {
            setTaskStatusProcessed(taskId, 0, null);
            return;
        }

        if (!claimOrgTask(orgId)) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }

        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    initOrgTask(orgId);
                    setTaskStatusProcessing(taskId);
                    if (CollectionUtils.isNotEmpty(importCourses)) {
                        // save valid data & return status
                        for (ImportCourse importCourse : importCourses) {
                            OrgCourseInfoDto course = build1V1Course(importCourse);
                            try {
                                // A null course, one missing its name or price, is recorded as a
                                // failed row just like a save error.
                                if (course == null) {
                                    throw new Exception("非法值");
                                }
                                orgCourseService.saveOrUpdateCourse(orgId.longValue(), course, false, true);
                            } catch (Exception e) {
                                log.error("save importCourse error!,importCourse:{}", importCourse, e);
                                importCourse.setErrReason("系统错误，无法插入，请联系天校工作人员为您排查");
                                appendErrorData(taskId, importCourse);
                            }
                        }
                    }
                    setTaskStatusProcessed(taskId, null, null);
                } catch (Throwable t) {
                    log.error("save couers error!", t);
                    setTaskStatusError(taskId);
                } finally {
                    clearOrgTask(orgId);
                }
            }
        });
    }

    /**
     * Same flow as uploadStudent, with the one-to-one student formats and course lookup; the
     * duplicate map is keyed by mobile alone, and the name is compared along with the course name.
     */
    @Override
    public String upload1V1Student(final MultipartFile file) throws Exception {
        final Integer orgId = TianxiaoPCContext.getOrgId();
        boolean isProcessing = isTaskProcessing(orgId);
        if (isProcessing) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }
        final String taskId = UUID.randomUUID().toString();
        final UploadFileReaderService uploadFileService = ErpUploadFileUtil.getUploadFileService(file);
        List<String> templateHeader = ErpUploadFileUtil.getTemplateHeader("import_1V1_student.xlsx");
        final List<String> headers = ErpUploadFileUtil.tranHeader(uploadFileService.readData());
        if (!headers.contains("错误原因")) {
            headers.add("错误原因");
        }
        if (!(CollectionUtils.isEqualCollection(templateHeader, headers))) {
            log.info("### templateHeader:{}", templateHeader);
            log.info("### headers:{}", headers);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "请使用系统模板");
        }

        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    setTaskStatusProcessing(taskId);
                    List<ImportStudent> errList = Lists.newArrayList();
                    List<ImportStudent> validList = Lists.newArrayList();
                    List<String> validMobiles = Lists.newArrayList();
                    List<String> validCourseNames = Lists.newArrayList();
                    Map<String, ImportStudent> mobileMap = Maps.newHashMap();

                    Object[] lineData = null;
                    headers.remove("错误原因");
                    try {
                        while ((lineData = uploadFileService.readData()) != null) {
                            boolean invalid = false;
                            Integer lessonCountFiledNull = 0;
                            ImportStudent importStudent = new ImportStudent();
                            for (int i = 0; i < headers.size(); i++) {
                                Object value = lineData[i];
                                ErpUploadFileUtil.StudentFormat studentFormat = ErpUploadFileUtil._1V1StudentMap.get(headers.get(i));
                                if (studentFormat.getFieldName().equals("insertCount")) {
                                    if (value != null && StringUtils.isNoneBlank(value.toString().trim())) {
                                        if (!Pattern.matches(studentFormat.getFormatRegex(), value.toString())) {
                                            BeanUtils.setProperty(importStudent, "errReason", studentFormat.getFormatMsg());
                                            invalid = true;
                                        }
                                        BeanUtils.setProperty(importStudent, studentFormat.getFieldName(), value.toString().trim());
                                    }
                                } else if (studentFormat.getFieldName().equals("lessonCount") || studentFormat.getFieldName().equals("lessonCountExtra")) {
                                    if (value != null && StringUtils.isNoneBlank(value.toString().trim())) {
                                        if (!Pattern.matches(studentFormat.getFormatRegex(), value.toString())) {
                                            BeanUtils.setProperty(importStudent, "errReason", studentFormat.getFormatMsg());
                                            invalid = true;
                                        }
                                        BeanUtils.setProperty(importStudent, studentFormat.getFieldName(), value.toString().trim());
                                    } else {
                                        lessonCountFiledNull++;
                                    }
                                    if (!invalid && lessonCountFiledNull == 2) {
                                        BeanUtils.setProperty(importStudent, "errReason", "【剩余总课次（小时）】【剩余总课次（分钟）】不能同时为空");
                                        invalid = true;
                                    }
                                } else {
                                    if (value == null || StringUtils.isBlank(value.toString().trim())) {
                                        invalid = true;
                                        BeanUtils.setProperty(importStudent, "errReason", "【" + headers.get(i) + "】不能为空");
                                    } else {
                                        BeanUtils.setProperty(importStudent, studentFormat.getFieldName(), value.toString().trim());
                                        if (!Pattern.matches(studentFormat.getFormatRegex(), value.toString().trim())) {
                                            BeanUtils.setProperty(importStudent, "errReason", studentFormat.getFormatMsg());
                                            invalid = true;
                                        }
                                    }
                                }

                                // 表格内手机号、姓名、课程名称都相同的行视为重复数据
                                if (!invalid && importStudent.getStudentMobile() != null) {
                                    // mobileMap holds the latest valid row per mobile, so a row is
                                    // compared with that row's name and course: (m, n, c) after
                                    // (m, n, c) fails, while (m, k, c) passes.
                                    if (mobileMap.containsKey(importStudent.getStudentMobile())) {
                                        ImportStudent exist = mobileMap.get(importStudent.getStudentMobile().toString());
                                        if (exist.getStudentName().toString().equals(importStudent.getStudentName().toString())
                                                && exist.getCourseName() != null && importStudent.getCourseName() != null
                                                && (exist.getCourseName().toString().equals(importStudent.getCourseName().toString()))) {
                                            importStudent.setErrReason("该行与表格内其他行数据重复，无法导入");
                                            invalid = true;
                                        }
                                    }
                                }

                            }
                            if (invalid) {
                                errList.add(importStudent);
                                continue;
                            }
                            validList.add(importStudent);
                            // 记录已通过校验的行，用于判断后续行是否重复
                            mobileMap.put(importStudent.getStudentMobile().toString(), importStudent);
                            // 缓存手机号
                            validMobiles.add(importStudent.getStudentMobile().toString());
                        }

                        List<StudentInfoDto> tempDtos = null;
                        if (CollectionUtils.isNotEmpty(validList)) {
                            // Here the student lookup runs only when at least one row is valid.
                            tempDtos = orgStudentService.listOrgStudentByMobiles(orgId.longValue(), validMobiles);
                            ArrayListMultimap<String, String> mobileNameMap = ArrayListMultimap.create();
                            if (CollectionUtils.isNotEmpty(tempDtos)) {
                                for (StudentInfoDto dto : tempDtos) {
                                    mobileNameMap.put(dto.getMobile(), dto.getName());
                                }
                            }
                            // every valid row's course is checked, also rows of students not in the org yet
                            for (Iterator<ImportStudent> iterator = validList.iterator(); iterator.hasNext(); ) {
                                ImportStudent importStudent = iterator.next();
                                if (orgId == 18925 || orgId == 24909) {
                                    validCourseNames.add(importStudent.getCourseName());
                                } else {
                                    validCourseNames.add(importStudent.getCourseName());
                                }
                            }
                        }

                        // 校验课程名称在系统中存在且唯一
                        List<OrgCourse> orgCourses = null;
                        if (CollectionUtils.isNotEmpty(validList)) {
                            Map<String, Long> courseNameIdMap = Maps.newHashMap();
                            Map<String, Integer> courseNameCountMap = Maps.newHashMap();
                            List<Long> courseIds = Lists.newArrayList();
                            // Course names are matched through getAll1V1CoursesByNames; counting
                            // and rejection then work as in uploadStudent.
                            orgCourses = orgCourseService.getAll1V1CoursesByNames(orgId.longValue(), validCourseNames);
                            if (CollectionUtils.isNotEmpty(orgCourses)) {
                                for (OrgCourse orgCourse : orgCourses) {
                                    courseNameIdMap.put(orgCourse.getName(), orgCourse.getId());

                                    if (courseNameCountMap.containsKey(orgCourse.getName())) {
                                        Integer count = courseNameCountMap.get(orgCourse.getName());
                                        courseNameCountMap.put(orgCourse.getName(), ++count);
                                    } else {
                                        courseNameCountMap.put(orgCourse.getName(), 1);
                                    }
                                    courseIds.add(orgCourse.getId());
                                }
                            }

                            // Same two rejections as in uploadStudent, with messages that name the
                            // one-to-one course column.
                            for (Iterator<ImportStudent> iterator = validList.iterator(); iterator.hasNext(); ) {
                                ImportStudent importStudent = iterator.next();
                                if (!courseNameIdMap.containsKey(importStudent.getCourseName())) {
                                    importStudent.setErrReason("【1对1课程名称】在系统不存在，请先手动录入课程，再批导课程学员");
                                    errList.add(importStudent);
                                    iterator.remove();
                                    continue;
                                }
                                if (courseNameCountMap.get(importStudent.getCourseName()) > 1) {
                                    importStudent.setErrReason("【1对1课程名称】在系统有多个重名课程，重名课程的学员请手动录入");
                                    errList.add(importStudent);
                                    iterator.remove();
                                    continue;
                                }
                            }

                        }
                    } catch (Exception e) {
                        log.error("valid upload student error~!", e);
                        setTaskStatusError(taskId);
                        return;
                    }
                    log.debug("*********************validstudentlist:{}", validList);
                    log.debug("*********************invalidstudentlist:{}", errList);
                    // cache data
                    cacheStudentData(taskId, validList, errList);
                    setTaskStatusProcessed(taskId, validList.size(), errList.size());
                } catch (Throwable t) {
                    log.error("upload student error!", t);
                    setTaskStatusError(taskId);
                }
            }
        });
        return taskId;
    }

    @Override
    public List<ImportStudent> getValid1V1StudentList(final String taskId) {
        List<ImportStudent> data = readCachedRows(getValidDataKey(taskId), ImportStudent.class, "getValidStudentList getValidList error!");
        log.debug("getValidList :{}", data);
        return data;
    }

    @Override
    public List<ImportStudent> getInValid1V1StudentList(final String taskId) {
        List<ImportStudent> data = readCachedRows(getErrDataKey(taskId), ImportStudent.class, "getInValidStudentList getValidList error!");
        log.debug("getInValidStudentList:{}", data);
        return data;
    }

    /**
     * Saves one-to-one students row by row on one worker. For each row it finds or creates the
     * student, refuses a course the student already holds, then creates the one-to-one class
     * relation and the signup with a lesson amount that depends on the course's charge unit. The
     * empty check comes before the org check here, so an empty list is marked PROCESSED even
     * without an org id.
     */
    @Override
    public void save1V1Student(final String taskId) {
        final List<ImportStudent> importStudents = getValid1V1StudentList(taskId);
        final Integer orgId = TianxiaoPCContext.getOrgId();
        final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();

        if (CollectionUtils.isEmpty(importStudents)) {
            setTaskStatusProcessed(taskId, 0, null);
            return;
        }

        if (orgId == null) {
            log.warn("saveStudents error!orgId is null");
            return;
        }

        if (!claimOrgTask(orgId)) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }

        threadPoolTaskExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    initOrgTask(orgId);
                    setTaskStatusProcessing(taskId);

                    List<String> courseNames = Lists.newArrayList();
                    List<String> studentMobiles = Lists.newArrayList();
                    for (ImportStudent importStudent : importStudents) {
                        courseNames.add(importStudent.getCourseName());
                        studentMobiles.add(importStudent.getStudentMobile());
                    }
                    // Courses and existing students are fetched once for all rows, courses keyed
                    // by name and students grouped by mobile, so the loop does one lookup per row,
                    // the course-relation check.
                    Map<String, OrgCourse> orgCourseMap = orgCourseService.getAllOrgCoursesMapByNames(orgId.longValue(), courseNames);
                    ArrayListMultimap<String, StudentInfoDto> studentMap = orgStudentService.getStudentMap(orgId.longValue(), studentMobiles);

                    if (CollectionUtils.isNotEmpty(importStudents)) {
                        // save valid data & return status
                        for (ImportStudent importStudent : importStudents) {
                            try {
                                // A course name missing from the map leaves orgCourse null; its
                                // first use then throws a general exception, and the row gets the
                                // generic message.
                                OrgCourse orgCourse = orgCourseMap.get(importStudent.getCourseName());

                                StudentInfoDto orgStudent = null;
                                List<StudentInfoDto> dtos = studentMap.get(importStudent.getStudentMobile());
                                // A known student must match both mobile and name, and if several
                                // match the last one wins; the same mobile with another name
                                // counts as a new student.
                                if(CollectionUtils.isNotEmpty(dtos)) {
                                    for (StudentInfoDto dto : dtos) {
                                        if (importStudent.getStudentMobile().equals(dto.getMobile()) && importStudent.getStudentName().equals(dto.getName())) {
                                            log.debug("*************can find dto:{}", dto);
                                            orgStudent = dto;
                                        }
                                    }
                                }

                                //插入学生
                                if (orgStudent == null) {
                                    orgStudent = new StudentInfoDto();
                                    orgStudent.setMobile(importStudent.getStudentMobile().toString());
                                    orgStudent.setName(importStudent.getStudentName().toString());
                                    // A missing cascade id is recorded as 0.
                                    orgStudent.setAddCascadeId(cascadeId == null ? 0 : cascadeId);

                                    OrgStudentAddresponseDto addDto = orgStudentService.addStudentIgnoreExistMobile(orgStudent, null, null, orgId.longValue());
                                    orgStudent.setStudentId(addDto.getUserId());
                                    // The new student is put into studentMap, so a later row with
                                    // the same mobile and name reuses it instead of adding it
                                    // again.
                                    studentMap.put(orgStudent.getMobile(), orgStudent);
                                } else {
                                    // 判断是否已经有正常的选课关系
                                    OrgStudentCourse orgStudentCourse = orgStudentCourseDao.getStudentCourseByRealCourseId(orgId.longValue(), orgCourse.getId(), orgStudent.getStudentId());
                                    if (orgStudentCourse != null && orgStudentCourse.getDelStatus() != DeleteStatus.DELETED.getValue()
                                            && orgStudentCourse.getStatus() == 0) {
                                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "系统中该课程已有该学员，无法导入");
                                    }
                                }

                                // getRealLessonCount runs before the branch below, so its checks
                                // apply to every row: a per-time course needs lessonCount above 0,
                                // any other course needs hours and minutes that total more than 0.
                                log.debug("**************orgStudent:{}", orgStudent);
                                // 实际课时数
                                Integer lessonCount = getRealLessonCount(importStudent, orgCourse.getChargeUnit());
                                //判断收费方式，按照不同的方式来creat不同的class
                                if (importStudent.getLessonCountExtra() != null) {
                                    // A minutes value means the amount is in minutes: per-time
                                    // courses refuse it, others get the relation and signup in
                                    // minutes with the total from getRealLessonCount, so 2 hours
                                    // and 30 minutes become 150. Without minutes, the raw
                                    // lessonCount is passed with the course's own charge unit.
                                    if (ChargeUnit.isByTimes(orgCourse.getChargeUnit())) {
                                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程是按次收费类型,无需填写分钟数值");
                                    }
                                    //补全学生课程关系
                                    courseClassService.createClassFor1V1(Long.valueOf(orgId.longValue()), null, orgCourse.getId(), orgStudent.getStudentId(),
                                            ChargeUnit.BY_MINUTE.getCode(), lessonCount);
                                    //创建选课，按照分钟
                                    orgSignupCourseService.saveOrgSignupCourseByExcel(Long.valueOf(orgId.longValue()), null, orgCourse, orgStudent.getStudentId(),
                                            lessonCount, importStudent.getPayPrice(), ChargeUnit.BY_MINUTE.getCode());
                                } else {
                                    //补全学生课程关系
                                    courseClassService.createClassFor1V1(Long.valueOf(orgId.longValue()), null, orgCourse.getId(), orgStudent.getStudentId(),
                                            orgCourse.getChargeUnit(), importStudent.getLessonCount());
                                    //创建选课，按课程的收费单位
                                    orgSignupCourseService.saveOrgSignupCourseByExcel(Long.valueOf(orgId.longValue()), null, orgCourse, orgStudent.getStudentId(),
                                            importStudent.getLessonCount(), importStudent.getPayPrice(), orgCourse.getChargeUnit());
                                }
                            } catch (BussinessException be) {
                                // A business error keeps its own message as errReason and any
                                // other exception gets the generic message; in both cases the row
                                // is appended to the invalid list and the loop continues.
                                log.warn("save importStudent error!,importStudent:{}", importStudent, be);
                                importStudent.setErrReason(be.getMessage());
                                appendErrorData(taskId, importStudent);
                            } catch (Exception e) {
                                log.error("save importStudent error!,importStudent:{}", importStudent, e);
                                importStudent.setErrReason("系统无法插入此数据，请联系天校工作人员为您排查");
                                appendErrorData(taskId, importStudent);
                            }
                        }
                    }
                    setTaskStatusProcessed(taskId, null, null);
                } catch (Throwable t) {
                    log.error("save 1v1 student error!", t);
                    setTaskStatusError(taskId);
                } finally {
                    clearOrgTask(orgId);
                }
            }
        });
    }

    /**
     * For per-time courses, returns lessonCount as entered and requires it above 0. For other
     * courses, returns minutes: lessonCount counts hours and is multiplied by 60, lessonCountExtra
     * adds minutes, and nulls are skipped. 1 hour and 15 minutes give 75; both null give 0, which
     * fails the final check.
     */
    public Integer getRealLessonCount(ImportStudent importStudent, Integer courseChargeUnit) {
        // 按次收费取课次数，否则折算为分钟数
        Integer lessonCount = 0;

        if (courseChargeUnit == ChargeUnit.BY_TIMES.getCode()) {
            if (importStudent.getLessonCount() == null || importStudent.getLessonCount() <= 0) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "按次计费班级,剩余总课次为必填项");
            }
            lessonCount = importStudent.getLessonCount();
        } else {
            if (importStudent.getLessonCount() != null) {
                lessonCount = lessonCount + importStudent.getLessonCount() * 60;
            }
            if (importStudent.getLessonCountExtra() != null) {
                lessonCount = lessonCount + importStudent.getLessonCountExtra();
            }
        }
        if (lessonCount <= 0) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "剩余总课次（时）必须大于0");
        }

        return lessonCount;
    }

    /**
     * Same steps as uploadCourse against the class-hour template and the courseByTimesMap formats;
     * as in uploadCourse, an error outside row reading is only logged.
     */
    @Override
    public String uploadCourseByClassHour(final MultipartFile file) throws Exception {
        final Integer orgId = TianxiaoPCContext.getOrgId();
        boolean isProcessing = isTaskProcessing(orgId);
        if (isProcessing) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }
        final String taskId = UUID.randomUUID().toString();
        final UploadFileReaderService uploadFileService = ErpUploadFileUtil.getUploadFileService(file);
        List<String> templateHeader = ErpUploadFileUtil.getTemplateHeader("import_course_by_time.xlsx");
        final List<String> headers = ErpUploadFileUtil.tranHeader(uploadFileService.readData());
        if (!headers.contains("错误原因")) {
            headers.add("错误原因");
        }
        log.debug("*******************temp:{},file:{}", templateHeader, headers);
        if (!(CollectionUtils.isEqualCollection(templateHeader, headers))) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "请使用系统模板");
        }

        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    setTaskStatusProcessing(taskId);

                    List<ImportCourse> errList = Lists.newArrayList();
                    List<ImportCourse> validList = Lists.newArrayList();
                    Object[] lineData = null;
                    headers.remove("错误原因");
                    try {
                        while ((lineData = uploadFileService.readData()) != null) {
                            boolean invalid = false;
                            ImportCourse importCourse = new ImportCourse();
                            for (int i = 0; i < headers.size(); i++) {
                                Object value = lineData[i];
                                ImportOrgCourseProcessServiceImpl.CourseFormat courseFormat = ErpUploadFileUtil.courseByTimesMap.get(headers.get(i));
                                if (value == null || StringUtils.isBlank(value.toString().trim())) {
                                    invalid = true;
                                    BeanUtils.setProperty(importCourse, "errReason", "【" + headers.get(i) + "】不能为空");
                                } else {
                                    BeanUtils.setProperty(importCourse, courseFormat.getFieldName(), value.toString().trim());
                                    if (!Pattern.matches(courseFormat.getFormatRegex(), value.toString())) {
                                        BeanUtils.setProperty(importCourse, "errReason", courseFormat.getFormatMsg());
                                        invalid = true;
                                    }
                                }
                            }
                            if (invalid) {
                                errList.add(importCourse);
                                continue;
                            }
                            validList.add(importCourse);
                        }
                    } catch (Exception e) {
                        log.error("valid upload course error~!", e);
                        setTaskStatusError(taskId);
                        return;
                    }
                    // cache data
                    cacheCourseData(taskId, validList, errList);
                    setTaskStatusProcessed(taskId, validList.size(), errList.size());
                } catch (Throwable t) {
                    log.error("upload course error!", t);
                }

            }
        });
        return taskId;
    }

    /**
     * Same read as getInValidCourseList on the invalid-data key.
     */
    @Override
    public List<ImportCourse> getInValidCourseByClassHourList(final String taskId) {
        return readCachedRows(getErrDataKey(taskId), ImportCourse.class, "uploadcourse getInValidList error!");
    }

    /**
     * Loads rows through getValid1V1CourseList, which reads the same valid-data key as the other
     * valid-row getters, and saves each one built by buildCourseByTime under the same claim and
     * error handling as saveCourse.
     */
    @Override
    public void saveCourseByClassHour(final String taskId) {
        final List<ImportCourse> importCourses = getValid1V1CourseList(taskId);
        final Integer orgId = TianxiaoPCContext.getOrgId();

        if (orgId == null) {
            log.error("saveCourseByTimes error!orgId is null");
            return;
        }

        if (CollectionUtils.isEmpty(importCourses)) {
            setTaskStatusProcessed(taskId, 0, null);
            return;
        }

        if (!claimOrgTask(orgId)) {
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "上一个任务仍在处理中，请等待完成后，再次上传");
        }

        threadPoolTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    initOrgTask(orgId);
                    setTaskStatusProcessing(taskId);
                    if (CollectionUtils.isNotEmpty(importCourses)) {
                        // save valid data & return status
                        for (ImportCourse importCourse : importCourses) {
                            OrgCourseInfoDto course = buildCourseByTime(importCourse);
                            try {
                                if (course == null) {
                                    throw new Exception("非法值");
                                }
                                orgCourseService.saveOrUpdateCourse(orgId.longValue(), course, false, true);
                            } catch (Exception e) {
                                log.error("save importCourse error!,importCourse:{}", importCourse, e);
                                importCourse.setErrReason("系统错误，无法插入，请联系天校工作人员为您排查");
                                appendErrorData(taskId, importCourse);
                            }
                        }
                    }
                    setTaskStatusProcessed(taskId, null, null);
                } catch (Throwable t) {
                    log.error("save couers error!", t);
                    setTaskStatusError(taskId);
                } finally {
                    clearOrgTask(orgId);
                }
            }
        });
    }

    /**
     * Requires the name and price, caps the price as buildCourse does, and marks the course as in
     * progress, not a class, of the new class type, charged by class hour with the unit taken from
     * the row's unit text.
     */
    private OrgCourseInfoDto buildCourseByTime(ImportCourse importCourse) {
        OrgCourseInfoDto course = new OrgCourseInfoDto();
        if (importCourse.getCourseName() == null || importCourse.getCoursePrice() == null) {
            return null;
        }
        course.setCourseName(importCourse.getCourseName().toString());
        
        Double inputCoursePrice = Double.valueOf(importCourse.getCoursePrice().toString());
        Double coursePrice = inputCoursePrice > ErpBizConf.MAX_COURSE_PRICE ? ErpBizConf.MAX_COURSE_PRICE : inputCoursePrice;
        course.setCoursePrice(coursePrice);
        
        course.setStatus(OrgCourseStatus.IN_PROGRESS.getCode());
        course.setIsClass(CourseTypeEnum.IS_CLASS_FALSE.getCode());
        course.setIsCourse(CourseTypeEnum.IS_COURSE_TRUE.getCode());
        course.setCourseType(CourseTypeEnum.COURSE_TYPE_NEW_CLASS.getCode());
        course.setChargeType(ChargeType.BY_CLASSHOUR.getCode());
        course.setChargeUnit(ChargeUnit.getByDesc(importCourse.getChargeUnit()).getCode());
        return course;
    }

    /**
     * Same read as getValidCourseList on the valid-data key.
     */
    @Override
    public List<ImportCourse> getValidCourseByClassHourList(final String taskId) {
        return readCachedRows(getValidDataKey(taskId), ImportCourse.class, "uploadcourse getValidList error!");
    }
}
