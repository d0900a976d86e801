/*
 * Records point changes for students of a client, keeps each student's running balance, and serves
 * listings and details of those records. addPointsRecord takes a Redis lock keyed by client and
 * student, finds or creates the student's DoorGodUser, writes the record, and then creates or
 * updates the account. delRecord takes the same lock, deletes a record and reverses its points on
 * the account. Listing students goes out over HTTP to the application domain configured for the
 * client, then joins the returned students with local users, accounts and latest records. Reads
 * and deletes by record id first check that the record belongs to the caller's client.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import com.ixtavan.doorgod.dal.sys.dao.DoorGodApplicationDao;
import com.ixtavan.doorgod.dal.sys.dao.DoorGodClientDao;
import com.ixtavan.doorgod.dal.sys.dao.DoorGodUserDao;
import com.ixtavan.doorgod.dal.sys.po.DoorGodApplication;
import com.ixtavan.doorgod.dal.sys.po.DoorGodClient;
import com.ixtavan.doorgod.dal.sys.po.DoorGodUser;
import com.ixtavan.doorgod.enums.UserRole;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.dal.points.dal.PointsStudentAccountDao;
import com.ixtavan.tianxiao.dal.points.dal.PointsStudentRecordDao;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentAccount;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentRecord;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.enums.RequestType;
import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRecordDto;
import com.ixtavan.tianxiao.points.common.model.StudentBaseInfoDto;
import com.ixtavan.tianxiao.points.common.sms.RestfulResult;
import com.ixtavan.tianxiao.points.common.utils.FloatUtils;
import com.ixtavan.tianxiao.points.dal.sys.dao.PointsExchangeRuleDao;
import com.ixtavan.tianxiao.points.dal.sys.dao.PointsOpTypeDao;
import com.ixtavan.tianxiao.points.dal.sys.po.PointsOpType;
import com.ixtavan.tianxiao.points.sal.dto.LoginUserStudentListDto;
import com.ixtavan.tianxiao.points.sal.dto.StudentPointsDetailDto;
import com.ixtavan.tianxiao.points.sal.service.Lock;
import com.ixtavan.tianxiao.points.sal.service.PointsStudentRecordService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no per-request state beyond its injected DAOs and the lock, so one instance serves
 * concurrent requests; balance writes go through the shared per-student lock.
 */
@Service
public class PointsStudentRecordServiceImpl implements PointsStudentRecordService {

    private static final Logger log = LoggerFactory.getLogger(PointsStudentRecordServiceImpl.class);

    @Autowired
    private DoorGodUserDao doorgodUserDao;
    @Autowired
    private PointsExchangeRuleDao pointsExchangeRuleDao;
    @Autowired
    private PointsStudentRecordDao pointsStudentRecordDao;
    @Autowired
    private PointsOpTypeDao pointsOpTypeDao;
    @Autowired
    private PointsStudentAccountDao pointsStudentAccountDao;
    @Autowired
    private Lock redisDistributedLock;
    @Autowired
    private DoorGodClientDao doorGodClientDao;
    @Autowired
    private DoorGodApplicationDao doorGodApplicationDao;
    /**
     * Applies one points change and returns the DoorGodUser id of the student's account. It runs
     * in one transaction that rolls back on any exception, so a failure after the record is saved
     * also undoes the record and any new user. The Redis lock lives outside the transaction and is
     * held across all of these writes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addPointsRecord(BaseLoginUser token, PointsExchangeRecordDto params) {
        PointsStudentAccount account = null;
        // The student id is wrapped in a one-element set because the DAO lookup takes a set; only
        // the first match is used.
        Set<Long> studentIds = Sets.newHashSet(params.getStudentId());
        String key = new StringBuilder("points_student_account_").append(token.getClientId()).
                append("_").append(params.getStudentId()).toString();
        // Balance changes are serialized per client and student. delRecord builds the same key
        // from the record, so both paths contend for one lock. With retry 3 and 5 ms sleeps,
        // a caller waits at most four sleeps, about 20 ms, before an exception, and then holds
        // no lock to release. The key expires after 300 s.
        redisDistributedLock.lock(key, "", 3, 5, 300);
        try {
            // Looks up the student by external id within the client and the student role; a hit
            // reuses that user, and a miss creates one together with the record.
            List<DoorGodUser> doorgodUsers = doorgodUserDao.getUsersByUserIds(token.getClientId(), studentIds, UserRole.STUDENT.getRole());
            if (CollectionUtils.isNotEmpty(doorgodUsers)) {
                DoorGodUser user = doorgodUsers.get(0);
                // The record is written before the account is read, so it keeps the requested
                // points even when the balance is later floored at zero.
                addHistoryStudentRecord(token, user, params);
                account = pointsStudentAccountDao.getStudentPointsAccount(token.getClientId(), user.getId());
                // A known user without an account row gets a fresh zero-balance account, which is
                // inserted below.
                if (account == null) {
                    account = newAccount(token.getClientId(), user.getId(), user.getUserId());
                }
            } else {
                // New students get a DoorGodUser and the record saved together; the id used for
                // the account is read from the user after it is saved.
                long doorGodUserId = addNewStudentRecord(token, params);
                account = newAccount(token.getClientId(), doorGodUserId, params.getStudentId());
            }
            // PRODUCT adds and CONSUME or DEDUCT subtract; any other type leaves the total
            // unchanged but still refreshes the update time.
            int totalPoints = account.getPoints();
            if (params.getPointsType() == PointsType.PRODUCT.getType()) {
                totalPoints += params.getPoints();
            } else if (params.getPointsType() == PointsType.CONSUME.getType() || params.getPointsType() == PointsType.DEDUCT.getType()) {
                totalPoints -= params.getPoints();
            }
            // Negative results are floored: a balance of 10 with a CONSUME of 25 gives -15 and is
            // stored as 0.
            account.setPoints(totalPoints > NumberUtils.INTEGER_ZERO ? totalPoints : NumberUtils.INTEGER_ZERO);
            account.setUpdateTime(new Date());
            // Accounts loaded from the DAO are updated on just points and updateTime; an account
            // whose id is not positive is inserted instead.
            if (account.getId() > 0) {
                pointsStudentAccountDao.update(account, 
                                               "points", 
                                               "updateTime");
            } else {
                pointsStudentAccountDao.save(account);
            }
        } finally {
            // Runs on every exit from the try, including exceptions thrown by the DAOs.
            redisDistributedLock.unlockAfterCompletion(key);
        }
        return account.getDoorgodUserId();
    }

    /**
     * Builds an unsaved account with zero points and an empty remark; doorGodUserId is the local
     * user id, and studentId is the external student id stored as doorgodStudentId.
     */
    PointsStudentAccount newAccount(long clientId, long doorGodUserId, long studentId) {
        PointsStudentAccount account = new PointsStudentAccount();
        Date now = new Date();
        account.setClientId(clientId);
        account.setCreateTime(now);
        account.setDoorgodUserId(doorGodUserId);
        account.setPoints(NumberUtils.INTEGER_ZERO);
        account.setRemark("");
        account.setUpdateTime(now);
        account.setDoorgodStudentId(studentId);
        return account;
    }

    /**
     * Saves the DoorGodUser first so that newRecord reads the user's id after the save; the single
     * record then goes through saveAll as a one-element list.
     */
    long addNewStudentRecord(BaseLoginUser token, PointsExchangeRecordDto params) {
        // 创建记录
        List<PointsStudentRecord> records = Lists.newArrayList();
        DoorGodUser user = newUser(token, params.getStudentId(), params.getStudentName(), params.getMobile(), params.getCover());
        doorgodUserDao.save(user);
        PointsStudentRecord record = newRecord(token, user, params);
        records.add(record);
        pointsStudentRecordDao.saveAll(records);
        return user.getId();
    }

    /**
     * Saves one record for a student who already has a DoorGodUser; no user fields such as name or
     * mobile are updated here.
     */
    void addHistoryStudentRecord(BaseLoginUser token, DoorGodUser doorgodUsers, PointsExchangeRecordDto params) {
        // 创建记录
        PointsStudentRecord record = newRecord(token, doorgodUsers, params);
        pointsStudentRecordDao.save(record);
    }

    /**
     * Builds an unsaved student-role DoorGodUser for the token's client, with userId set to the
     * external student id.
     */
    DoorGodUser newUser(BaseLoginUser token, long studentId, String userName, String mobile, String cover) {
        DoorGodUser user = new DoorGodUser();
        Date now = new Date();
        user.setClientId(token.getClientId());
        user.setCover(cover);
        user.setCreateTime(now);
        user.setUpdateTime(now);
        user.setUserId(studentId);
        user.setUserMobile(mobile);
        user.setUserName(userName);
        user.setUserRole(UserRole.STUDENT.getRole());
        return user;
    }

    /**
     * Builds the unsaved record shared by both add paths; the operator fields come from the token,
     * while points, type, op type and remark are copied unchanged from the request.
     */
    PointsStudentRecord newRecord(BaseLoginUser token,
                                  DoorGodUser doorgodUser,
                                  PointsExchangeRecordDto params) {
        PointsStudentRecord record = new PointsStudentRecord();
        Date now = new Date();
        record.setCreateTime(now);
        record.setClientId(token.getClientId());
        record.setDoorgodUserId(doorgodUser.getId());
        record.setDoorgodStudentId(doorgodUser.getUserId());
        // Records made here are not tied to an exchange rule, so the rule id is 0.
        record.setExchangeRuleId(NumberUtils.LONG_ZERO);
        // Zero or negative amounts are stored as 0; positive ones go through FloatUtils.multiply with
        // 100.
        record.setMoney(params.getMoney() > NumberUtils.DOUBLE_ZERO ? FloatUtils.multiply(params.getMoney(), FloatUtils.ONE_YUAN_TO_FEN): NumberUtils.LONG_ZERO);
        record.setPoints(params.getPoints());
        record.setPointsOpTypeId(params.getPointOpTypeId());
        record.setPointsType(params.getPointsType());
        record.setRemark(params.getRemark());
        record.setUpdateTime(now);
        record.setOperatorId(token.getUserId());
        record.setOperatorName(token.getUserName());
        // The caller's uniqRemark becomes the serial number; when it is blank, a random UUID with
        // its four dashes removed gives a 32-character hex value.
        String uniqRemark = params.getUniqRemark();
        if (StringUtils.isBlank(uniqRemark)) {
            uniqRemark = UUID.randomUUID().toString().replace("-", "");
        }
        record.setSerialNum(uniqRemark);
        // Attachment URLs are stored as one JSON string; an empty or null list stores the empty
        // string.
        if (CollectionUtils.isNotEmpty(params.getUrls())) {
            record.setUrls(JacksonUtil.obj2Str(params.getUrls()));
        } else {
            record.setUrls("");
        }
        return record;
    }
    /**
     * Returns one page of a student's records, optionally filtered by op type. doorGodUserId wins
     * when both ids are given; with neither, no query runs and the list is empty.
     */
    @Override
    public List<StudentPointsDetailDto> getStudentPointsRecord(long clientId, Long doorGodUserId, Long studentId, Long pointsOpTypeId, PageDto pageDto) {
        List<StudentPointsDetailDto> data = Lists.newArrayList();
        List<PointsStudentRecord> records = Lists.newArrayList();
        if (doorGodUserId != null) {
            records = pointsStudentRecordDao.getStudentRecords(clientId, doorGodUserId, pointsOpTypeId, pageDto);
        } else if (studentId != null) {
            records = pointsStudentRecordDao.getStudentRecordsByStudentId(clientId, studentId, pointsOpTypeId, pageDto);
        }
        if (CollectionUtils.isNotEmpty(records)) {
            // Op type names are fetched in one batch for the distinct ids on the page, loading
            // only id and name.
            Set<Long> pointsOpTypeIds = records.stream().map(PointsStudentRecord::getPointsOpTypeId).collect(Collectors.toSet());
            Map<Long, PointsOpType> cache = pointsOpTypeDao.getPointsOpTypeMap(pointsOpTypeIds, "id", "name");
            for (PointsStudentRecord record : records) {
                StudentPointsDetailDto dto = StudentPointsDetailDto.convertToDto(record);
                long id = record.getPointsOpTypeId();
                PointsOpType pointsOpType = cache.get(id);
                // A record whose op type is absent from the map keeps a null name rather than
                // failing.
                if (pointsOpType != null) {
                    dto.setPointsOpTypeName(pointsOpType.getName());
                }
                data.add(dto);
            }
        }
        return data;
    }
    /**
     * Deletes one record and reverses its effect on the balance, under the same lock and
     * transaction rules as addPointsRecord. A missing record, or one owned by another client,
     * throws BusinessException before any lock is taken.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delRecord(BaseLoginUser token, long id) {
        log.info("del.token:{}, id:{}", token, id);
        PointsStudentRecord record = pointsStudentRecordDao.getById(id);
        if (record != null && token.getClientId() == record.getClientId()) {
            String key = new StringBuilder("points_student_account_").append(record.getClientId()).
                    append("_").append(record.getDoorgodStudentId()).toString();
            redisDistributedLock.lock(key, "", 3, 5, 300);
            try {
                // A record that a concurrent request deleted meanwhile has had its points reversed there.
                if (pointsStudentRecordDao.delById(id) == 0) {
                    return;
                }
                // The account is found by the record's DoorGodUser id; with no account, the record
                // is still deleted and nothing else changes.
                PointsStudentAccount account = pointsStudentAccountDao.getStudentPointsAccount(record.getClientId(), record.getDoorgodUserId());
                if (account != null) {
                    account.setUpdateTime(new Date());
                    int points = account.getPoints();
                    // Reversal mirrors the add path: deleting a CONSUME of 20 from a balance of 5
                    // yields 25, and deleting a PRODUCT subtracts its points.
                    if (record.getPointsType() == PointsType.PRODUCT.getType()) {
                        points -= record.getPoints();
                    } else if (record.getPointsType() == PointsType.CONSUME.getType() || record.getPointsType() == PointsType.DEDUCT.getType()) {
                        points += record.getPoints();
                    }
                    account.setPoints(points);
                    pointsStudentAccountDao.update(account, 
                                                   "points", 
                                                   "updateTime");
                }
            } finally {
                redisDistributedLock.unlockAfterCompletion(key);
            }
        } else {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "无权操作");
        }
    }
    /**
     * Lists the students the remote student service returns for this page and joins local data
     * onto each one. Users and accounts are each loaded in one batch keyed by external student id;
     * a student with no local user or account keeps those fields unset.
     */
    @Override
    public List<LoginUserStudentListDto> searcLoginUserStudents(BaseLoginUser token, String query, Integer minPoints, Integer maxPoints, Integer orderType, PageDto pageDto) {
        List<LoginUserStudentListDto> data = Lists.newArrayList();
        List<StudentBaseInfoDto> students = getStudentList(token, query, minPoints, maxPoints, orderType, pageDto);
        Map<Long, PointsStudentAccount> pointsCache = Maps.newHashMap();
        Map<Long, DoorGodUser> userCache = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(students)) {
            // Collects the id property of each remote student, the external student id that local
            // users store as userId.
            Set<Long> studentIds = BaseUtils.getPropertiesList(students, "id");
            List<DoorGodUser> doorgodUsers = doorgodUserDao.getUsersByUserIds(token.getClientId(), studentIds, UserRole.STUDENT.getRole());
            if (CollectionUtils.isNotEmpty(doorgodUsers)) {
                userCache = BaseUtils.listToMap(doorgodUsers, "userId");
            }
            List<PointsStudentAccount> accounts = pointsStudentAccountDao.queryAccountsByParams(token.getClientId(), studentIds);
            if (CollectionUtils.isNotEmpty(accounts)) {
                pointsCache = BaseUtils.listToMap(accounts, "doorgodStudentId");
            }
            for (StudentBaseInfoDto student : students) {
                LoginUserStudentListDto item = LoginUserStudentListDto.convertToDto(student);
                long studentId = student.getId();
                DoorGodUser godUser = userCache.get(studentId);
                if (godUser != null) {
                    // The latest record is fetched per student, one query for each student that
                    // has a local user.
                    PointsStudentRecord record = pointsStudentRecordDao.getLastestPointsRecordByStudentId(token.getClientId(), studentId);
                    if (record != null) {
                        item.setLastRecord(record);
                    }
                    item.setDoorgodUserId(godUser.getId());
                }
                PointsStudentAccount account = pointsCache.get(studentId);
                if (account != null) {
                    item.setTotalPoints(account.getPoints());
                    // The last update time is sent as epoch milliseconds taken from the account.
                    item.setLastUpdateTime(account.getUpdateTime().getTime());
                }
                data.add(item);
            }
        }
        return data;
    }
    //此处调用学生接口 统一获取 关于学生的数据信息
    List<StudentBaseInfoDto> getStudentList(BaseLoginUser token, String query, Integer minPoints, Integer maxPoints, Integer orderType, PageDto pageDto) {
        // Posts form parameters to the student list endpoint on the client's configured domain.
        // Every value is sent as a string, and optional ones are left out when null or blank; a
        // blank domain throws before any request is made.
        List<StudentBaseInfoDto> students = Lists.newArrayList();
        String host = getDomain(token.getClientId());
        if (StringUtils.isBlank(host)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请配置door_god_application表中domain");
        }
        String url = RequestType.getRequestUrl(host, RequestType.STUDENT_LIST);
        Map<String, String> params = Maps.newHashMap();
        params.put("orgId", token.getOrgId()+"");
        if (StringUtils.isNotBlank(query)) {
            params.put("query", query);
        }
        // token.getUserId() is looked up as a DoorGodUser id, and the remote service receives that
        // user's external userId.
        DoorGodUser user = doorgodUserDao.getById(token.getUserId());
        if (user != null) {
            params.put("userId", user.getUserId()+"");
        }
        if (pageDto != null) {
            params.put("pageNum", pageDto.getPageNum()+"");
            params.put("pageSize", pageDto.getPageSize()+"");
        }
        if (minPoints != null) {
            params.put("minPoints", minPoints+"");
        }
        if (maxPoints != null) {
            params.put("maxPoints", maxPoints+"");
        }
        if (orderType != null) {
            params.put("orderType", orderType+"");
        }
        log.info("getStudentList.url:{}, params:{}", url, params);
        String response = HttpClientUtils.doPost(url, params);
        log.info("getStudentList.result:{}", response);
        // A blank response, a non-zero code or any parse failure each yield an empty list; parse
        // errors are only logged.
        if (StringUtils.isNotBlank(response)) {
            try {
                RestfulResult<Object> data = JacksonUtil.str2Obj(response, RestfulResult.class);
                if (data.getCode() == 0) {
                    // data arrives untyped, so it is written back to JSON and parsed again as a
                    // list of StudentBaseInfoDto.
                    String subList = JacksonUtil.obj2Str(data.getData());
                    students = JacksonUtil.str2List(subList, StudentBaseInfoDto.class);
                    // Paging totals from the remote side are copied into the caller's pageDto,
                    // which is how callers learn the total count.
                    PageDto page = data.getPageDto();
                    if (page != null) {
                        pageDto.setCount(page.getCount());
                        pageDto.setCurPageCount(page.getCurPageCount());
                        pageDto.setPageNum(page.getPageNum());
                        pageDto.setPageSize(page.getPageSize());
                    }
                }
            } catch (Exception e) {
                log.error("parse response failed, response:{}, e:{}", response, ExceptionUtils.getStackTrace(e));
            }
        }
        return students;
    }

    /**
     * Resolves client to application to domain, and returns the empty string when the client or
     * its application is missing, which getStudentList treats as unconfigured.
     */
    String getDomain(long clientId) {
        DoorGodClient client = doorGodClientDao.getById(clientId);
        if (client != null) {
            DoorGodApplication app = doorGodApplicationDao.getById(client.getAppId());
            if (app != null) {
                return app.getDomain();
            }
        }
        return "";
    }
    /**
     * Returns one record when it belongs to the caller's client; a missing record and another
     * client's record both raise PERMISSION_DENY, so callers cannot tell the two apart.
     */
    @Override
    public StudentPointsDetailDto getRecordDetail(BaseLoginUser token, long id) {
        PointsStudentRecord record = pointsStudentRecordDao.getById(id);
        if (record != null && record.getClientId() == token.getClientId()) {
            return StudentPointsDetailDto.convertToDto(record);
        } else {
            throw new BusinessException(CommonErrorCode.PERMISSION_DENY);
        }
    }
    
}
