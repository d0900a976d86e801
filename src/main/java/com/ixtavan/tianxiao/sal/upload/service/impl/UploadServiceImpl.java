/*
 * Runs spreadsheet and CSV imports as background tasks and reports their progress. uploadFile
 * stores an upload record, picks a row reader by file extension and hands the work to a pool of
 * ten threads. The task validates the header row and saves each data row through the
 * ImportDataProcessService registered for the upload type, tallying successes, repeats and
 * failures. Progress goes into a cache as JSON on every row and into the record every ten rows and
 * at the end, when rejected rows are exported to an error workbook whose URL is stored.
 */
package com.ixtavan.tianxiao.sal.upload.service.impl;

import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.upload.dao.TxUploadRecordsDao;
import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.excel.ExcelExporterUtils;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.dto.UploadRecordDto;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.ixtavan.tianxiao.sal.upload.service.UploadService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.ixtavan.tianxiao.util.upload.FileUploadUtils;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UploadServiceImpl implements UploadService, InitializingBean, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(UploadServiceImpl.class);

    /**
     * Filled in afterPropertiesSet with one processing service per upload type code; a type with
     * no registered service yields null inside the task.
     */
    private Map<Integer, ImportDataProcessService> dataProcessServiceMap;
    private ApplicationContext context;
    @Autowired(required = false)
    private CacheManager cacheManager;

    /**
     * Ten fixed worker threads named UPLOAD_TASK_1, UPLOAD_TASK_2 and so on; further tasks wait in
     * the pool's queue.
     */
    private ExecutorService uploadTaskExecutor = Executors.newFixedThreadPool(10, new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "UPLOAD_TASK_" + threadNumber.getAndIncrement());
            return t;
        }
    });
    /**
     * Holds each task's progress as a JSON string keyed by the task id; whether it is Redis-backed
     * or local is decided in afterPropertiesSet.
     */
    private Cache taskCache;

    @PreDestroy
    private void shutdownUploadTaskExecutor() {
        // Stops the pool from accepting new tasks; tasks already submitted still run.
        uploadTaskExecutor.shutdown();
    }

    @Resource
    private TxUploadRecordsDao txUploadRecordsDao;
    @Resource
    private OrgInfoDao orgInfoDao;

    /**
     * Returns the new record's id at once as the task id, while the import runs later on a pool
     * thread, so callers poll getUploadStatus. The record is saved with status 0 inside this
     * method's transaction; the worker thread runs outside that transaction.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public int uploadFile(final Long orgId, int uploadType, final boolean override, final MultipartFile file) throws IOException {
        Preconditions.checkNotNull(uploadType, "upload type can not be null");
        Preconditions.checkArgument(file != null && !file.isEmpty(), "upload file is null");
        TxUploadRecords uploadRecord = new TxUploadRecords();
        uploadRecord.setFileName(file.getOriginalFilename());
        uploadRecord.setOrgId(orgId);
        uploadRecord.setStatus(0);
        uploadRecord.setUploadType(uploadType);
        // Captured on the request thread because the worker sets these values into
        // TianxiaoPCContext again on its own thread.
        final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();
        txUploadRecordsDao.save(uploadRecord);
        final Integer taskId = uploadRecord.getId();
        // The reader is built before the task is submitted, so an unsupported extension or an
        // unreadable workbook fails the request itself rather than the task.
        final UploadFileReaderService service = getUploadFileService(file);
        uploadTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                TianxiaoPCContext.setTXCascadeId(cascadeId);
                TianxiaoPCContext.setOrgId(orgId.intValue());
                log.info("start to execute upload task:{}", taskId);
                final ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
                TaskStatus taskStatus = new TaskStatus();
                // An empty status is cached first so that polling finds the task before the header
                // has been read.
                storeCache(taskId, taskStatus);
                try {
                    // The first row the reader returns is taken as the header; if there is none,
                    // tranHeader throws and the outer catch records a read error.
                    List<String> headers = tranHeader(service.readData());
                    taskStatus.setHeaders(headers);
                    // For Excel this length still includes the header row, e.g. a sheet whose last
                    // row index is 100 reports 101.
                    taskStatus.setTotalCount(service.getDataLength());
                    // An invalid or empty header ends the task as complete with zero counts and no
                    // error file.
                    if (CollectionUtils.isEmpty(headers) || !processService.validateHeader(headers)) {
                        taskStatus.setException(new BussinessException(CommonErrorCode.PARAM_ERROR, "上传文件的表头信息不正确!"));
                        log.warn("upload file header:{} is invalidate", taskStatus);
                        processResultStore(uploadRecord, taskStatus, null, true);
                        storeCache(taskId, taskStatus);
                        return;
                    }
                    Object[] lineData = null;
                    ImportDataProcessService.SingleSaveErrorResult saveResult = null;
                    List<Object[]> failDatas = Lists.newArrayList();
                    List<Object[]> repeatDatas = Lists.newArrayList();
                    int i = 0;
                    while ((lineData = service.readData()) != null) {
                        try {
                            // A missing cascade id is passed as -1.
                            saveResult = processService.saveSingleData(orgId, TianxiaoPCContext.getTXCascadeId() == null ? -1L
                                    : TianxiaoPCContext.getTXCascadeId().longValue(), headers, lineData, override);
                            // Counted as a success when there is no result, when the result is
                            // neither a repeat nor carries an error message, or when it reports
                            // success; otherwise a repeat takes priority over a failure.
                            if (saveResult == null || (!saveResult.isRepeat() && StringUtils.isBlank(saveResult.getErrorMsg())) || saveResult.isSuccess()) {
                                taskStatus.increaseSuccessCount();
                            } else {
                                if (saveResult.isRepeat()) {
                                    taskStatus.increaseRepeatCount();
                                    repeatDatas.add(lineData);
                                } else {
                                    taskStatus.increaseFailCount();
                                    failDatas.add(lineData);
                                }
                            }
                        } catch (DuplicateKeyException e) {
                            log.warn("save data:{} ,is repeat", ToStringBuilder.reflectionToString(lineData));
                            taskStatus.increaseRepeatCount();
                            repeatDatas.add(lineData);
                        } catch (Exception e) {
                            log.warn("save data:{} ,catch error:{}", ToStringBuilder.reflectionToString(lineData), e.getMessage());
                            failDatas.add(lineData);
                            log.error("save data catch error:", e);
                            taskStatus.increaseFailCount();
                        }
                        i++;
                        // Every tenth row the record is updated, unless all expected rows are
                        // already done, since the final store follows the loop.
                        if (i % 10 == 0 && taskStatus.getCompleteCount() < taskStatus.getTotalCount()) {
                            processResultStore(uploadRecord, taskStatus, null, false);
                        }
                        // The cache is refreshed after every row so that polling sees live counts.
                        storeCache(taskId, taskStatus);
                    }
                    if (taskStatus.getCompleteCount() == 0) {
                        taskStatus.setException(new BussinessException(CommonErrorCode.PARAM_ERROR, "文件数据为空"));
                    }
                    // The total becomes the number of rows actually processed, replacing the
                    // reader's estimate, which counted the header and blank rows.
                    taskStatus.setTotalCount(taskStatus.getCompleteCount());
                    processResultStore(uploadRecord, taskStatus, generateErrorExcel(orgId, headers, repeatDatas, failDatas), true);
                } catch (Exception e) {
                    log.warn("read data catch error:", e);
                    taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR, "读取文件错误"));
                    processResultStore(uploadRecord, taskStatus, null, true);
                } finally {
                    // Runs on every path so that the cache holds the final state, including the
                    // error file URL set by processResultStore.
                    storeCache(taskId, taskStatus);
                    service.close();
                }
            }
        });
        return taskId;
    }

    /**
     * A serialisation failure surfaces as a business error to the caller.
     */
    private void storeCache(Integer taskId, TaskStatus taskStatus) {
        try {
            taskCache.put(taskId.toString(), JacksonUtil.obj2Str(taskStatus));
        } catch (RuntimeException e1) {
            log.error("serialize taskstatus catch exception:", e1);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "序列化进度信息失败");
        }
    }

    /**
     * Returns an empty string when nothing was rejected; otherwise it writes repeats and failures
     * to separate sheets, uploads the file and returns its URL.
     */
    private String generateErrorExcel(Long orgId, List<String> headers, List<Object[]> repeatDatas, List<Object[]> failDatas) throws IOException {
        if (CollectionUtils.isEmpty(repeatDatas) && CollectionUtils.isEmpty(failDatas)) {
            return "";
        }
        Workbook workBook = null;
        OutputStream os = null;
        File excelFile = null;
        try {
            // The streaming workbook keeps only 100 rows in memory and spills the rest to
            // temporary files.
            workBook = new SXSSFWorkbook(100);
            Map<String, CellStyle> cellStyleMap = Maps.newHashMap();
            if (CollectionUtils.isNotEmpty(repeatDatas)) {
                // A sheet is created only for a non-empty list, so the file holds one sheet or
                // two.
                Sheet sheet = workBook.createSheet("重复信息表");
                ExcelExporterUtils.fillSheet(sheet, headers, repeatDatas, cellStyleMap);
            }
            if (CollectionUtils.isNotEmpty(failDatas)) {
                Sheet sheet = workBook.createSheet("错误信息表");
                ExcelExporterUtils.fillSheet(sheet, headers, failDatas, cellStyleMap);
            }
            File execelFolder = new File("/tmp/tianxiao-export");
            if (!execelFolder.exists()) {
                execelFolder.mkdirs();
            }
            // The millisecond prefix plus the random part that createTempFile adds keeps
            // concurrent tasks from sharing a file name.
            excelFile = File.createTempFile(System.currentTimeMillis() + "_", ".xlsx", execelFolder);
            os = new FileOutputStream(excelFile);
            workBook.write(os);

            UploadResult.UploadFile uploadFile = FileUploadUtils.uploadToRemote(orgId, excelFile, false);
            return StorageUtil.constructUrl(uploadFile);
        } catch (IOException e) {
            log.error("write error data to excel catch error:", e);
            throw e;
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(workBook);
            // dispose removes the streaming workbook's own temporary files; the exported file is
            // deleted as well, leaving only the uploaded copy.
            if (workBook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) workBook).dispose();
            }
            if (excelFile != null) {
                excelFile.delete();
            }
        }
    }

    /**
     * @param isComplete 本次存储后导入结束,并记录错误文件路径
     */
    private void processResultStore(TxUploadRecords uploadRecord, TaskStatus taskStatus, String fileUrl, boolean isComplete) {
        uploadRecord.setFailCount(taskStatus.getFailCount());
        uploadRecord.setRepeatCount(taskStatus.getRepeatCount());
        uploadRecord.setSuccessCount(taskStatus.getSuccessCount());
        // Interim stores subtract one for the header row the reader counted, e.g. a reader total
        // of 101 is stored as 100; the final store uses the total already reset to the processed
        // count.
        uploadRecord.setTotalCount(isComplete ? taskStatus.getTotalCount() : taskStatus.getTotalCount() - 1);
        // Only the final store sets status 1 and the error file URL, using an empty string when
        // there is no URL.
        if (isComplete) {
            String errorFileUrl = fileUrl == null ? "" : fileUrl;
            uploadRecord.setErrorFileUrl(errorFileUrl);
            taskStatus.setErrorFileUrl(errorFileUrl);
            uploadRecord.setStatus(1);
        }
        txUploadRecordsDao.update(uploadRecord);
    }

    /**
     * Null header cells become "-" so positions still line up with the data columns; a null or
     * empty array fails the precondition.
     */
    private List<String> tranHeader(Object[] headerObjs) {
        Preconditions.checkArgument(ArrayUtils.isNotEmpty(headerObjs), "头信息为空");
        List<String> headers = Lists.newArrayList();
        for (Object obj : headerObjs) {
            if (obj != null) {
                headers.add(obj.toString());
            } else {
                headers.add("-");
            }
        }
        return headers;
    }

    private UploadFileReaderService getUploadFileService(MultipartFile file) {
        UploadFileReaderService service = null;
        String fileName = file.getOriginalFilename();
        // The extension match ignores case; anything other than .xls, .xlsx or .csv is rejected.
        if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
            service = new ExcelUploadFileReaderServiceImpl(file);
        } else if (fileName.toLowerCase().endsWith(".csv")) {
            service = new CsvUploadFileReaderServiceImpl(file, false);
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, fileName + "文件类型不支持,只支持CSV和excel文件");
        }
        return service;
    }

    @Override
    public TaskStatus getUploadStatus(Long orgId, Integer taskId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(taskId != null && taskId > 0, "taskId is illegal");
        // The task must belong to the given org before its cache entry is read; a task with no
        // cached entry reports a fresh status with zero progress.
        TxUploadRecords uploadRecord = txUploadRecordsDao.getById(taskId, "orgId");
        if (uploadRecord == null || !orgId.equals(uploadRecord.getOrgId())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "任务不存在");
        }
        Cache.ValueWrapper value = taskCache.get(taskId.toString());
        if (value == null) {
            return new TaskStatus(null, 0);
        } else {
            try {
                TaskStatus taskStatus = JacksonUtil.str2Obj((String) value.get(), TaskStatus.class);
                taskStatus.getCompleteRate();
                return taskStatus;
            } catch (IOException e) {
                log.error("deserilize error:", e);
                throw new RuntimeException("反序列化失败");
            }

        }
    }

    @Override
    public List<UploadRecordDto> listUploadTask(Long orgId, Date startTime, Date endTime, DataProcType uploadType, Integer status) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        // With no upload type, null is passed to the query as the type.
        Integer type = uploadType != null ? uploadType.getType() : null;
        List<TxUploadRecords> records = txUploadRecordsDao.listUploadTask(orgId, startTime, endTime, type, status);
        if (CollectionUtils.isNotEmpty(records)) {
            return buildUploadRecordDto(records);
        } else {
            return Collections.emptyList();
        }
    }

    private List<UploadRecordDto> buildUploadRecordDto(List<TxUploadRecords> records) {
        List<UploadRecordDto> result = Lists.newArrayList();
        // Org names are fetched with one query for all records; a record whose org is not found
        // gets a null name.
        Collection<Long> orgIds = CollectorUtil.collect(records, new Function<TxUploadRecords, Long>() {

            @Override
            public Long apply(TxUploadRecords input) {
                return input.getOrgId();
            }
        });
        final Map<Long, String> orgNameMap = queryOrgNameMap(orgIds);
        for (TxUploadRecords record : records) {
            result.add(UploadRecordDto.transfer(record, orgNameMap.get(record.getOrgId())));
        }
        return result;
    }

    private Map<Long, String> queryOrgNameMap(Collection<Long> orgIds) {
        // Ids are narrowed to int for the org lookup, and the returned ids are widened back to
        // long for the map keys.
        List<OrgInfo> orgInfos = orgInfoDao.getOrgInfos(orgIds.stream().map(Long::intValue).collect(java.util.stream.Collectors.toList()), "orgId", "shortName");
        return CollectorUtil.collectMap(orgInfos, new Function<OrgInfo, Long>() {

            @Override
            public Long apply(OrgInfo input) {
                return input.getOrgId().longValue();
            }
        }, new Function<OrgInfo, String>() {

            @Override
            public String apply(OrgInfo input) {
                return input.getShortName();
            }
        });
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        dataProcessServiceMap = Maps.newHashMap();
        Map<String, ImportDataProcessService> serviceMap = context.getBeansOfType(ImportDataProcessService.class);
        for (ImportDataProcessService service : serviceMap.values()) {
            // Keyed by each service's process type code; if two services share a code, the one put
            // later replaces the earlier.
            dataProcessServiceMap.put(service.getProcessType().getType(), service);
        }
        // Without a CacheManager bean, a Redis cache is built from a RedisTemplate bean; if that
        // lookup or setup throws, a local map cache is used instead, whose entries are visible
        // only within this instance.
        if (cacheManager == null) {
            try {
                RedisTemplate<String, String> template = context.getBean(RedisTemplate.class);
                cacheManager = RedisCacheManager.create(template.getConnectionFactory());
                taskCache = cacheManager.getCache(RedisKeyEnums.ERP.UPLOAD_TASK_CACHE.getRedisKey());
                log.info("try to init cache by redis template");
            } catch (Exception e) {
                taskCache = new ConcurrentMapCache(RedisKeyEnums.ERP.UPLOAD_TASK_CACHE.getRedisKey());
                log.info("use local cache because can not found redis config");
            }
        } else {
            taskCache = cacheManager.getCache(RedisKeyEnums.ERP.UPLOAD_TASK_CACHE.getRedisKey());
            log.info("use cache manager bean");
        }
    }

    @Override
    public String getErrorFileUrl(Long orgId, Integer taskId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(taskId != null && taskId > 0, "taskId is illegal");
        // Same ownership check as getUploadStatus; the URL is the one stored by the final
        // processResultStore, which is empty when no rows were rejected.
        TxUploadRecords uploadRecord = txUploadRecordsDao.getById(taskId, "orgId", "errorFileUrl");
        if (uploadRecord == null || !orgId.equals(uploadRecord.getOrgId())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "任务不存在");
        }
        return uploadRecord.getErrorFileUrl();
    }
}
