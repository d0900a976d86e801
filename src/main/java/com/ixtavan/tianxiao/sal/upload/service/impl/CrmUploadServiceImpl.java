/*
 * Runs two-step spreadsheet imports on a pool of 10 worker threads and keeps each task's progress
 * and row results in Redis. validateFile reads the uploaded Excel or CSV file, checks its header
 * row, validates every data row and caches the status and rows under a random task id. doImport
 * then reads those cached rows back, saves each one, and tracks counters both in Redis and in an
 * upload-record row in the database. The download methods and getTaskStatus read the same two
 * Redis entries, which expire 30 minutes after they are written, so validateFile must run for a
 * task id before any of them. The work for each upload type is passed to the
 * ImportDataProcessService bean registered for that type code.
 */
package com.ixtavan.tianxiao.sal.upload.service.impl;

import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.upload.dao.TxUploadRecordsDao;
import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.service.CrmUploadService;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.ixtavan.tianxiao.util.SerializeUtil;
import com.ixtavan.tianxiao.util.bean.BizDateThreadLocalUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CrmUploadServiceImpl implements CrmUploadService, InitializingBean, ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(CrmUploadServiceImpl.class);

    /**
     * Maps each upload type code to its handler bean, filled once in afterPropertiesSet; every
     * later lookup by uploadType reads this map, and an unknown code gives null.
     */
    private Map<Integer, ImportDataProcessService> dataProcessServiceMap;

    private ApplicationContext context;

    @Autowired
    private TxUploadRecordsDao txUploadRecordsDao;

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Collects every ImportDataProcessService bean and keys it by the code of its process
        // type; if two beans report the same code, the one iterated later replaces the earlier.
        this.dataProcessServiceMap = Maps.newHashMap();
        Map<String, ImportDataProcessService> serviceMap = context.getBeansOfType(ImportDataProcessService.class);
        for (ImportDataProcessService service : serviceMap.values()) {
            dataProcessServiceMap.put(service.getProcessType().getType(), service);
        }
    }

    /**
     * Shared by validateFile and doImport, so at most 10 validation or import tasks run at once
     * and further tasks queue; it is created with the object, before afterPropertiesSet runs.
     */
    private ExecutorService uploadTaskExecutor = Executors.newFixedThreadPool(10, new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Worker threads are named UPLOAD_TASK_1, UPLOAD_TASK_2 and so on, numbered by the
            // shared counter.
            Thread t = new Thread(r, "UPLOAD_TASK_" + threadNumber.getAndIncrement());
            return t;
        }

    });

    /**
     * shutdown stops new tasks from being accepted but lets queued and running tasks go on.
     */
    @PreDestroy
    private void shutdownUploadTaskExecutor() {
        uploadTaskExecutor.shutdown();
    }

    /**
     * Row data and task status use separate keys under the same prefix, e.g. task id "abc" gives
     * prefix + "data_abc" here and prefix + "task_abc" below.
     */
    String getCacheDataKey(String taskId) {
        return RedisKeyEnums.CRM.CRM_PREFIX.getRedisKey() + "data_" + taskId;
    }

    String getCacheTaskStatusKey(String taskId) {
        return RedisKeyEnums.CRM.CRM_PREFIX.getRedisKey() + "task_" + taskId;
    }

    /**
     * Time to live in seconds for both cache entries: 30 * 60 = 1800, i.e. 30 minutes.
     */
    Integer getCacheExpireTime() {
        return 30 * 60;
    }

    /**
     * Stores the row results for a task, replacing any earlier value under the same key; Redis
     * errors are logged and rethrown as a business error so the worker's catch blocks handle them.
     */
    private void cacheData(final String taskId, final Collection<ImportDataProcessService.SingleSaveErrorResult> data) {
        try {
            redisTemplate.execute(new RedisCallback<Collection<ImportDataProcessService.SingleSaveErrorResult>>() {

                @Override
                public Collection<ImportDataProcessService.SingleSaveErrorResult> doInRedis(
                        RedisConnection connection) throws DataAccessException {
                    String key = getCacheDataKey(taskId);
                    // The rows are first turned into a JSON string and that string is then passed
                    // through SerializeUtil; getData undoes both steps in reverse order.
                    connection.set(key.getBytes(), SerializeUtil.serialize(JacksonUtil.obj2Str(data)));
                    connection.expire(key.getBytes(), getCacheExpireTime());
                    return null;
                }
            });
        } catch (Exception e) {
            log.error("cacheData - exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "缓存数据信息失败");
        }

    }

    /**
     * Returns null both when the key is missing or expired and when the stored value cannot be
     * parsed back into rows, so callers treat either case as an expired file.
     */
    private Collection<ImportDataProcessService.SingleSaveErrorResult> getData(final String taskId) {
        try {
            return redisTemplate.execute(new RedisCallback<Collection<ImportDataProcessService.SingleSaveErrorResult>>() {

                @Override
                public Collection<ImportDataProcessService.SingleSaveErrorResult> doInRedis(
                        RedisConnection connection) throws DataAccessException {
                    String key = getCacheDataKey(taskId);
                    if (connection.exists(key.getBytes())) {
                        byte[] value = connection.get(key.getBytes());
                        Object obj = SerializeUtil.unserialize(value);
                        if (obj != null) {
                            try {
                                // A parse failure is only logged, and control falls through to the
                                // null return.
                                return (Collection<ImportDataProcessService.SingleSaveErrorResult>) JacksonUtil
                                        .str2List(obj.toString(), ImportDataProcessService.SingleSaveErrorResult.class);
                            } catch (Exception e) {
                                log.error("", e);
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            log.error("getData exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "查询缓存数据信息失败");
        }

    }

    /**
     * Status is stored as the serialized TaskStatus object itself, not as JSON, and is rewritten
     * in full on every progress update.
     */
    private void cacheTaskStatus(final String taskId, final TaskStatus taskStatus) {
        try {
            redisTemplate.execute(new RedisCallback<Object>() {

                @Override
                public Object doInRedis(RedisConnection connection) throws DataAccessException {
                    String key = getCacheTaskStatusKey(taskId);
                    connection.set(key.getBytes(), SerializeUtil.serialize(taskStatus));
                    // A failure to set the expiry is logged and swallowed, so the status already
                    // written stays stored and the call still succeeds.
                    try {
                        log.info("Set redis expired time.key={}", key);
                        connection.expire(key.getBytes(), getCacheExpireTime());
                    } catch (Exception e) {
                        log.error("Redis exception.", e);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            log.error("cacheTaskStatus - exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "缓存执行进度失败");
        }

    }

    /**
     * Reverses cacheTaskStatus; returns null if the key is absent or its stored value unserializes
     * to null.
     */
    private TaskStatus getTaskStatus(final String taskId) {
        try {
            return redisTemplate.execute(new RedisCallback<TaskStatus>() {

                @Override
                public TaskStatus doInRedis(RedisConnection connection) throws DataAccessException {
                    String key = getCacheTaskStatusKey(taskId);
                    if (connection.exists(key.getBytes())) {
                        byte[] value = connection.get(key.getBytes());
                        Object obj = SerializeUtil.unserialize(value);
                        if (obj != null) {
                            return (TaskStatus) obj;
                        }
                        return null;
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            log.error("cacheTaskStatus - exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "查询执行进度失败");
        }

    }

    /**
     * Writes the blank template of the handler registered for the given upload type to the stream.
     */
    @Override
    public void downloadConsultImportTemplate(int uploadType, OutputStream os) {
        ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
        processService.downloadImportTemplate(os);
    }

    /**
     * Starts validation in the background and returns the task id at once; the caller polls
     * getTaskStatus with that id and later passes it to doImport or downloadVaildateResult.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public String validateFile(final Long orgId, final int uploadType, final boolean override,
            final MultipartFile file) {
        Preconditions.checkNotNull(uploadType, "upload type can not be null");
        Preconditions.checkArgument(file != null && !file.isEmpty(), "upload file is null");
        // Read on the calling thread, because the worker thread is set up with these values
        // explicitly before any handler code runs.
        final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();

        // A random UUID, so every call gets its own Redis keys.
        final String taskId = UUID.randomUUID().toString();
        // Chosen on the calling thread, so an unsupported file extension throws here before any
        // task is queued or id returned.
        final UploadFileReaderService service = getUploadFileService(file);
        uploadTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Copies the caller's cascade id and org id into the worker thread for the handler
                // calls below.
                TianxiaoPCContext.setTXCascadeId(cascadeId);
                TianxiaoPCContext.setOrgId(orgId.intValue());
                log.info("start to execute upload task:{},uploadType={}", taskId, uploadType);
                ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
                List<ImportDataProcessService.SingleSaveErrorResult> dataList =
                        new ArrayList<ImportDataProcessService.SingleSaveErrorResult>();
                TaskStatus taskStatus = new TaskStatus();
                taskStatus.setUploadType(uploadType);
                taskStatus.setFileName(file.getOriginalFilename());
                taskStatus.setOverride(override);
                // Written first so a poll straight after validateFile already finds a status with
                // the file name and type.
                cacheTaskStatus(taskId, taskStatus);
                try {
                    Object[] lineData = null;
                    // 验证头
                    int headerLineNum = 0;
                    // 只验证第一行的头
                    int maxHeaderCheckNum = 1;
                    List<String> headers = null;
                    boolean validateHeaders = false;
                    try {
                        // Reads at most one line as the header (maxHeaderCheckNum is 1); on a
                        // match the loop breaks without reading further, so the next readData call
                        // returns the first data row.
                        while ((lineData = service.readData()) != null && headerLineNum < maxHeaderCheckNum) {

                            // The first cell of each row is dropped before use, for the header
                            // here and for data rows below; a row with no cells makes copyOfRange
                            // throw because the start index 1 exceeds the length 0.
                            lineData = Arrays.copyOfRange(lineData, 1, lineData.length);
                            try {
                                headers = tranHeader(lineData);
                            } catch (Exception e) {
                                log.info("", e);
                            }

                            // Student and consult imports check the header against org-specific
                            // settings, so orgId is passed; every other type checks the header
                            // alone.
                            if (DataProcType.ORG_STUDENT.getType() == uploadType
                                    || DataProcType.CONSULT.getType() == uploadType) {
                                if (processService.validateHeader(headers, orgId)) {
                                    taskStatus.setHeaders(headers);
                                    validateHeaders = true;
                                    break;
                                }
                            } else {
                                if (processService.validateHeader(headers)) {
                                    taskStatus.setHeaders(headers);
                                    validateHeaders = true;
                                    break;
                                }
                            }
                            headerLineNum++;
                        }
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    // Any error while reading or checking the header also ends here, since the
                    // inner catch only logs and leaves validateHeaders false.
                    if (!validateHeaders) {
                        throw new BussinessException(CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL, "上传文件的表头信息不正确!");
                    }
                    int lineNum = 0;
                    // Every remaining line becomes one result object holding its cells minus the
                    // first one.
                    while ((lineData = service.readData()) != null) {
                        lineData = Arrays.copyOfRange(lineData, 1, lineData.length);
                        dataList.add(new ImportDataProcessService.SingleSaveErrorResult(lineData));
                    }
                    // A file with a valid header but no data rows ends with an error status; the
                    // finally block still caches it and closes the reader.
                    if (dataList.size() == 0) {
                        taskStatus.setException(new BussinessException(CommonErrorCode.PARAM_ERROR, "上传文件内容为空!"));
                        cacheTaskStatus(taskId, taskStatus);
                        return;
                    } else {
                        taskStatus.setTotalCount(dataList.size());
                    }
                    cacheTaskStatus(taskId, taskStatus);
                    // 校验单行数据
                    BizDateThreadLocalUtil.clear();
                    for (ImportDataProcessService.SingleSaveErrorResult result : dataList) {
                        try {
                            // Each row is validated with the full list and the override flag; a
                            // null cascade id is passed as 0, and the counters are updated from
                            // the returned result.
                            result =
                                    processService.validate(
                                            orgId,
                                            TianxiaoPCContext.getTXCascadeId() == null ? 0 : TianxiaoPCContext
                                                    .getTXCascadeId().longValue(), headers, result, dataList, override);
                            if (result.isSuccess()) {
                                taskStatus.increaseSuccessCount();
                            } else {
                                taskStatus.increaseFailCount();
                            }
                        } catch (Exception e) {
                            // A row that throws is counted as failed and the loop goes on with the
                            // next row.
                            log.warn("vaildate data:{} ,catch error:{}", ToStringBuilder.reflectionToString(lineData),
                                    e.getMessage());
                            log.error("vaildate data catch error:", e);
                            taskStatus.increaseFailCount();
                        }
                        lineNum++;
                        // Progress is pushed after every 10th row, e.g. 25 rows give updates after
                        // rows 10 and 20, and the finally block writes the final state.
                        if (lineNum % 10 == 0) {
                            cacheTaskStatus(taskId, taskStatus);
                        }
                    }
                    BizDateThreadLocalUtil.clear();
                    // Without override, validateResult checks the whole list together, and the
                    // success and fail counts are then recounted from each row's flag, replacing
                    // the per-row counts.
                    if (!override) {// 如果不覆盖，则在全部数据验证完后再整体校验结果
                        processService.validateResult(dataList);
                        int succNum = 0;
                        int failNum = 0;
                        for (ImportDataProcessService.SingleSaveErrorResult s1 : dataList) {
                            if (s1.isSuccess()) {
                                succNum++;
                            } else {
                                failNum++;
                            }
                        }
                        taskStatus.setSuccessCount(succNum);
                        taskStatus.setFailCount(failNum);
                    }
                    // Marks the task finished before the rows are cached, so a poll that sees full
                    // completion can then download the results.
                    taskStatus.setCompleteCount(taskStatus.getTotalCount());
                    cacheData(taskId, dataList);
                } catch (BussinessException be) {
                    // The template error code is kept so callers can tell a wrong header apart;
                    // any other business error becomes a generic business error with the same
                    // message.
                    if (be.getErrorCode() == CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL) {
                        taskStatus.setException(new BussinessException(CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL, be
                                .getMessage()));
                    } else {
                        taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR, be.getMessage()));
                    }
                    return;
                } catch (Exception e) {
                    log.warn("read data catch error:", e);
                    taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR, "读取文件错误"));
                    return;
                } finally {
                    // Runs on every exit from the try, including the early returns, so the last
                    // status is cached and the reader is closed.
                    cacheTaskStatus(taskId, taskStatus);
                    service.close();
                }
            }
        });

        // Returned before the background task has necessarily started.
        return taskId;
    }

    /**
     * Streams the validation results; when the rows are gone, a short message is written and the
     * stream is closed instead.
     */
    @Override
    public void downloadVaildateResult(OutputStream os, Long orgId, String taskId) {
        TaskStatus taskStatus = getTaskStatus(taskId);
        Collection<ImportDataProcessService.SingleSaveErrorResult> data = getData(taskId);
        if (data == null) {
            try {
                os.write("文件已失效，下载失败。".getBytes());
            } catch (Exception e) {
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
            return;
        }
        // The handler is chosen by the upload type stored in the cached status, not by a
        // parameter.
        ImportDataProcessService processService = dataProcessServiceMap.get(taskStatus.getUploadType());
        processService.downloadValidateResult(os, orgId, taskId, data);
    }

    /**
     * Builds a result, gives it a two-element array, sets the local variable to null and prints
     * the length read back through the result.
     */
    public static void main(String[] args) {

        Object[] lineData = new Object[] { 1, 2 };
        ImportDataProcessService.SingleSaveErrorResult saveResult =
                new ImportDataProcessService.SingleSaveErrorResult();
        saveResult.setLineData(lineData);
        lineData = null;
        System.out.println(saveResult.getLineData().length);
    }

    /**
     * Must follow a finished validateFile for the same task id within the cache lifetime;
     * otherwise the status or rows are missing and a parameter error is thrown on the calling
     * thread.
     */
    @Override
    public void doImport(final Long orgId, final String taskId) {
        final TaskStatus taskStatus = getTaskStatus(taskId);
        final Collection<ImportDataProcessService.SingleSaveErrorResult> validateData = getData(taskId);
        if (taskStatus == null || validateData == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "文件已失效，导入失败。");
        }
        final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();
        final Integer uploadType = taskStatus.getUploadType();

        // 保存上传记录
        final TxUploadRecords uploadRecord = new TxUploadRecords();
        uploadRecord.setFileName(taskStatus.getFileName());
        uploadRecord.setOrgId(orgId);
        uploadRecord.setStatus(0);
        uploadRecord.setUploadType(uploadType);
        txUploadRecordsDao.save(uploadRecord);
        uploadTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Copies the request's cascade id and org id into the worker thread for the
                // handler calls, as in validateFile.
                TianxiaoPCContext.setTXCascadeId(cascadeId);
                TianxiaoPCContext.setOrgId(orgId.intValue());

                ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
                // 这里用一个Map保存处理结果，其中key:行编号, value:处理结果
                Map<String, ImportDataProcessService.SingleSaveErrorResult> dataMap =
                        new LinkedHashMap<String, ImportDataProcessService.SingleSaveErrorResult>();
                // The status read from Redis is cleared and given the validated row count as its
                // new total, then cached so polls see the import start.
                taskStatus.clear();
                taskStatus.setTotalCount(validateData.size());

                cacheTaskStatus(taskId, taskStatus);

                Collection<ImportDataProcessService.SingleSaveErrorResult> importData =
                        new ArrayList<ImportDataProcessService.SingleSaveErrorResult>();
                // Replaces the validated rows in Redis with an empty list while saving runs; the
                // final results overwrite it after the loop.
                cacheData(taskId, importData);
                BizDateThreadLocalUtil.clear();
                try {
                    Object[] lineData = null;
                    ImportDataProcessService.SingleSaveErrorResult saveResult = null;
                    int lineNum = 0;
                    boolean isExistedPublicClue = false;// 是否包含公海部分线索
                    // Rows are saved in the order they were cached, which is the file order from
                    // validation.
                    Iterator<ImportDataProcessService.SingleSaveErrorResult> iter = validateData.iterator();
                    while (iter.hasNext()) {
                        saveResult = iter.next();
                        try {
                            lineData = saveResult.getLineData();
                            // Saving uses the header and override flag stored during validation,
                            // and a null cascade id is passed as 0.
                            saveResult =
                                    processService.saveSingleData(
                                            orgId,
                                            TianxiaoPCContext.getTXCascadeId() == null ? 0 : TianxiaoPCContext
                                                    .getTXCascadeId().longValue(), taskStatus.getHeaders(), lineData,
                                            taskStatus.isOverride());
                            // Puts the original cells back on the returned result, so the import
                            // result file can show the source row.
                            saveResult.setLineData(lineData);
                            // Keyed by the row's position as a string in a LinkedHashMap, so
                            // results keep file order; rows that throw are not added.
                            dataMap.put(lineNum + "", saveResult);
                            if (saveResult.isPublicClue()) {// 如果包含公海部分线索
                                isExistedPublicClue = true;
                            }
                            if (saveResult.isSuccess()) {
                                taskStatus.increaseSuccessCount();
                            } else {
                                taskStatus.increaseFailCount();
                            }
                        } catch (DuplicateKeyException e) {
                            log.warn("save data:{} ,is repeat", ToStringBuilder.reflectionToString(lineData));
                            taskStatus.increaseRepeatCount();
                        } catch (Exception e) {
                            log.warn("save data:{} ,catch error:{}", ToStringBuilder.reflectionToString(lineData),
                                    e.getMessage());
                            log.error("save data catch error:", e);
                            taskStatus.increaseFailCount();
                        }
                        lineNum++;
                        // Every 10th row, the counters are written to the upload record with
                        // status left unchanged and the status is cached.
                        if (lineNum % 10 == 0 && taskStatus.getCompleteCount() < taskStatus.getTotalCount()) {
                            processResultStore(uploadRecord, taskStatus, null, false);
                            cacheTaskStatus(taskId, taskStatus);
                        }
                    }
                    BizDateThreadLocalUtil.clear();
                    // Sets an empty-data error when the complete count is still zero after the
                    // loop.
                    if (taskStatus.getCompleteCount() == 0) {
                        taskStatus.setException(new BussinessException(CommonErrorCode.PARAM_ERROR, "文件数据为空"));
                    }
                    // Only rows whose save returned a result are cached, so the result download
                    // can have fewer rows than the file.
                    cacheData(taskId, dataMap.values());
                    processResultStore(uploadRecord, taskStatus, null, true);
                    // The follow-up step runs once, only if at least one saved row was flagged as
                    // a public-pool clue, and gets the success count just stored on the record.
                    if (isExistedPublicClue) {
                        processService.afterComplete(uploadRecord.getSuccessCount());
                    }
                } catch (Exception e) {
                    log.warn("read data catch error:", e);
                    taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR, "读取文件错误"));
                    processResultStore(uploadRecord, taskStatus, null, true);
                    return;
                } finally {
                    cacheTaskStatus(taskId, taskStatus);
                }
            }
        });

    }

    @Override
    public void downloadImportResult(OutputStream os, Long orgId, String taskId) {
        TaskStatus taskStatus = getTaskStatus(taskId);
        Collection<ImportDataProcessService.SingleSaveErrorResult> data = getData(taskId);
        if (data == null) {
            try {
                os.write("文件已失效，下载失败。".getBytes());
            } catch (Exception e) {
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
            return;
        }
        ImportDataProcessService processService = dataProcessServiceMap.get(taskStatus.getUploadType());
        processService.downloadImportResult(os, orgId, taskId, data);
    }

    /**
     * Returns an empty status with no exception and 0 instead of null when the task is unknown or
     * expired, so polling never gets null.
     */
    @Override
    public TaskStatus getTaskStatus(Long orgId, String taskId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(taskId != null, "taskId is illegal");
        TaskStatus taskStatus = getTaskStatus(taskId);
        if (taskStatus == null) {
            TaskStatus status = new TaskStatus(null, 0);
            return status;
        }
        taskStatus.getCompleteRate();
        return taskStatus;
    }

    /**
     * Copies the four counters from the task status to the upload record and saves it; every call
     * here passes a null fileUrl.
     */
    private void processResultStore(TxUploadRecords uploadRecord, TaskStatus taskStatus, String fileUrl,
            boolean isComplete) {
        uploadRecord.setFailCount(taskStatus.getFailCount());
        uploadRecord.setRepeatCount(taskStatus.getRepeatCount());
        uploadRecord.setSuccessCount(taskStatus.getSuccessCount());
        uploadRecord.setTotalCount(taskStatus.getTotalCount());
        // Only the final call sets status 1 and the error file URL, which a null fileUrl turns
        // into an empty string on both the record and the status.
        if (isComplete) {
            String errorFileUrl = fileUrl == null ? "" : fileUrl;
            uploadRecord.setErrorFileUrl(errorFileUrl);
            taskStatus.setErrorFileUrl(errorFileUrl);
            uploadRecord.setStatus(1);
        }
        txUploadRecordsDao.update(uploadRecord);
    }

    /**
     * 字段转换
     */
    private List<String> tranHeader(Object[] headerObjs) {
        // Converts header cells to strings in order and puts "-" for each null cell; an empty
        // array fails the precondition, which the caller catches and logs.
        Preconditions.checkArgument(ArrayUtils.isNotEmpty(headerObjs), "头信息为空");
        List<String> headers = Lists.newArrayList();
        for (int i = 0; i < headerObjs.length; i++) {
            if (headerObjs[i] != null) {
                headers.add(headerObjs[i].toString());
            } else {
                headers.add("-");
            }
        }
        return headers;
    }

    /**
     * Picks a reader by file extension without regard to case, e.g. "DATA.XLSX" gets the Excel
     * reader; any other extension throws a parameter error.
     */
    private UploadFileReaderService getUploadFileService(final MultipartFile file) {
        UploadFileReaderService service = null;
        String fileName = file.getOriginalFilename();
        if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
            service = new ExcelUploadFileReaderServiceImpl(file);
        } else if (fileName.toLowerCase().endsWith(".csv")) {
            service = new CsvUploadFileReaderServiceImpl(file, false);
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, fileName + "文件类型不支持,只支持CSV和excel文件");
        }
        return service;
    }
}
