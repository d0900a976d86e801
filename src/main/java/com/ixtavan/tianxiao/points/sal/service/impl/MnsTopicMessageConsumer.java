/*
 * Applies points messages to student balances, one client and student at a time. Each JSON body is
 * parsed into an exchange record and resolved to a client of the points application, then applied
 * under a distributed lock on that client and student. Under the lock it drops repeats by their
 * unique remark and creates the student user and points account on first sight. It then prices the
 * change with the latest exchange rule for the message's points type, saves the record and adjusts
 * the balance. All writes share one transaction, and a failure is logged and marks it for rollback
 * instead of propagating.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.doorgod.dal.sys.dao.DoorGodApplicationDao;
import com.ixtavan.doorgod.dal.sys.dao.DoorGodClientDao;
import com.ixtavan.doorgod.dal.sys.dao.DoorGodUserDao;
import com.ixtavan.doorgod.dal.sys.po.DoorGodApplication;
import com.ixtavan.doorgod.dal.sys.po.DoorGodClient;
import com.ixtavan.doorgod.dal.sys.po.DoorGodUser;
import com.ixtavan.doorgod.enums.ClientType;
import com.ixtavan.doorgod.enums.UserRole;
import com.ixtavan.tianxiao.dal.points.dal.PointsStudentAccountDao;
import com.ixtavan.tianxiao.dal.points.dal.PointsStudentRecordDao;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentAccount;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentRecord;
import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRecordDto;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRuleDto;
import com.ixtavan.tianxiao.points.common.utils.FloatUtils;
import com.ixtavan.tianxiao.points.dal.sys.dao.PointsExchangeRuleDao;
import com.ixtavan.tianxiao.points.dal.sys.po.PointsExchangeRule;
import com.ixtavan.tianxiao.points.sal.service.AbstractConsumer;
import com.ixtavan.tianxiao.points.sal.service.Lock;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service("mnsTopicMessageConsumer")
public class MnsTopicMessageConsumer implements AbstractConsumer {

    private static final Logger             log = LoggerFactory.getLogger(MnsTopicMessageConsumer.class);

    @Autowired
    private PointsStudentRecordDao          pointsStudentRecordDao;
    @Autowired
    private DoorGodUserDao                  doorGodUserDao;
    @Autowired
    private DoorGodClientDao                doorGodClientDao;
    @Autowired
    private DoorGodApplicationDao           doorGodApplicationDao;
    @Autowired
    private PointsExchangeRuleDao           pointsExchangeRuleDao;
    @Autowired
    private PointsStudentAccountDao         pointsStudentAccountDao;

    @Autowired
    private Lock                            redisDistributedLock;

    /**
     * A blank body, a body that parses to null, a missing points application or an organisation
     * with no client for it each return without writing anything.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void consumeMesage(String messageBody) {
        log.info("consumeMesage.messageBody:{}", messageBody);
        if (StringUtils.isNotBlank(messageBody)) {
            String key = "";
            try {
                PointsExchangeRecordDto message = JacksonUtil.str2Obj(messageBody, PointsExchangeRecordDto.class);
                if (message == null) {
                    return;
                }
                long studentId = message.getStudentId();
                DoorGodApplication application = doorGodApplicationDao.getAppByParams(ClientType.POINTS.getAppId());
                if(application == null) {
                    return;
                }
                DoorGodClient client = doorGodClientDao.getClientByParams(application.getId(), message.getOrgId());
                if (client == null) {
                    log.info("this organization didn't open this module function");
                    return;
                }
                if (client != null) {
                    // For client 12 and student 345 the key is points_student_account_12_345, so
                    // messages for different students of one client never wait on each other.
                    key = new StringBuilder("points_student_account_").append(client.getId()).append("_").append(studentId).toString();
                    // Three tries, 5 apart. The key expires after 5*60 = 300 in the units the
                    // Lock contract documents. A failed lock throws before the try, so no other
                    // message's lock is released.
                    redisDistributedLock.lock(key, "", 3, 5, 5 * 60);
                    try {
                        // check repeat message
                        List<PointsStudentRecord> records = pointsStudentRecordDao.getRecordByUniqRemark(client.getId(), message.getUniqRemark());
                        // The check runs under the lock, and the lock is held until the
                        // transaction completes, so a redelivered copy for the same client and
                        // student sees the first copy's record and stops here.
                        if (CollectionUtils.isNotEmpty(records)) {
                            log.info("consumeMesage.get repeat message:{}, records:{}", message, records);
                            return;
                        }
                        // The lookup is limited to the student role, so the same id held under
                        // another role does not match, and a new student user is created.
                        DoorGodUser user = doorGodUserDao.getUserByParams(client.getId(), studentId, UserRole.STUDENT.getRole());
                        PointsStudentAccount account = null;
                        if (user == null) {
                            // newUser saves the user at once, before the account and record that
                            // are built from its id.
                            user = newUser(client.getId(), studentId, message.getStudentName(), message.getMobile(), message.getCover());
                            account = newAccount(client.getId(), user.getId(), user.getUserId());
                        } else {
                            account = pointsStudentAccountDao.getStudentPointsAccount(client.getId(), user.getId());
                            // A known user without an account gets a fresh zero balance here; it
                            // is saved further down with the adjusted points.
                            if (account == null) {
                                account = newAccount(client.getId(), user.getId(), user.getUserId());
                            }
                        }
                        // This may be null when the client has no rule for this points type;
                        // newRecord then stores rule id 0 and sets no points.
                        PointsExchangeRule lastestRule = pointsExchangeRuleDao.getLastestRule(client.getId(), message.getPointsType());
                        PointsStudentRecord record = newRecord(client.getId(), user, message, lastestRule);
                        log.info("add points record:{}", record);
                        pointsStudentRecordDao.save(record);
                        // update points account
                        int totalPoints = account.getPoints();
                        // PRODUCT adds and CONSUME or DEDUCT subtract; any other points type
                        // leaves the balance unchanged although the record is still saved.
                        if (message.getPointsType() == PointsType.PRODUCT.getType()) {
                            totalPoints += record.getPoints();
                        } else if (message.getPointsType() == PointsType.CONSUME.getType() || message.getPointsType() == PointsType.DEDUCT.getType()) {
                            totalPoints -= record.getPoints();
                        }
                        // The balance never goes below zero: 100 with a DEDUCT of 130 gives -30,
                        // which is stored as 0.
                        account.setPoints(totalPoints > NumberUtils.INTEGER_ZERO ? totalPoints : NumberUtils.INTEGER_ZERO);
                        account.setUpdateTime(new Date());
                        // An account with a positive id was read from storage and is updated on
                        // points and updateTime only; otherwise it is inserted whole.
                        if (account.getId() > 0) {
                            pointsStudentAccountDao.update(account, "points", "updateTime");
                        } else {
                            pointsStudentAccountDao.save(account);
                        }
                    } finally {
                        // Runs even when saving fails, so the lock is released on every path. Inside
                        // a transaction it is released once the transaction completes.
                        redisDistributedLock.unlockAfterCompletion(key);
                    }
                } 

            } catch (Exception e) {
                // The exception is swallowed here, so the transactional proxy would otherwise
                // commit; marking rollback-only undoes the user, account and record writes.
                log.error("parse messageBody failed, messageBody:{}, e:{}", messageBody, ExceptionUtils.getStackTrace(e));
                if (TransactionSynchronizationManager.isActualTransactionActive()) {
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                }
            }

        }
    }

    /**
     * Builds an unsaved account with a zero balance and empty remark; the caller saves it after
     * applying the message, and studentId is stored as the student's door-god student id.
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
     * Creates and immediately saves a student-role user for the client, taking name, mobile and
     * cover from the message.
     */
    DoorGodUser newUser(long clientId, long studentId, String userName, String mobile, String cover) {
        DoorGodUser user = new DoorGodUser();
        Date now = new Date();
        user.setClientId(clientId);
        user.setCover(cover);
        user.setCreateTime(now);
        user.setUpdateTime(now);
        user.setUserId(studentId);
        user.setUserMobile(mobile);
        user.setUserName(userName);
        user.setUserRole(UserRole.STUDENT.getRole());
        doorGodUserDao.save(user);
        return user;
    }

    /**
     * Builds an unsaved record priced by the given rule; the caller saves it and then uses its
     * points to move the balance.
     */
    PointsStudentRecord newRecord(long clientId, DoorGodUser doorgodUser, PointsExchangeRecordDto params, PointsExchangeRule lastestRule) {
        PointsStudentRecord record = new PointsStudentRecord();
        Date now = new Date();
        record.setCreateTime(now);
        record.setClientId(clientId);
        record.setDoorgodUserId(doorgodUser.getId());
        record.setExchangeRuleId(lastestRule != null ? lastestRule.getId() : NumberUtils.LONG_ZERO);
        // Positive money is scaled by FloatUtils.ONE_YUAN_TO_FEN; zero or negative money is stored
        // as 0.
        record.setMoney(params.getMoney() > NumberUtils.DOUBLE_ZERO ? FloatUtils.multiply(params.getMoney(), FloatUtils.ONE_YUAN_TO_FEN) : NumberUtils.LONG_ZERO);
        if (lastestRule != null) {
            String rule = lastestRule.getRule();
            if (StringUtils.isNotBlank(rule)) {
                try {
                    PointsExchangeRuleDto ruleJson = JacksonUtil.str2Obj(rule, PointsExchangeRuleDto.class);
                    // Points equal message money times the rule's points over the rule's money,
                    // truncated toward zero: money 5 with a rule of 3 points per 2 gives 7.5,
                    // stored as 7. The formula uses the unscaled money.
                    record.setPoints(new Double(params.getMoney() * ruleJson.getPoints() / ruleJson.getMoney()).intValue());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 系统
        record.setPointsOpTypeId(NumberUtils.LONG_ONE);
        record.setPointsType(params.getPointsType());
        record.setRemark(params.getRemark());
        record.setUpdateTime(now);
        // Op type 1, operator id -1 and the fixed operator name together mark the record as
        // written by this consumer rather than by a logged-in operator.
        record.setOperatorId(NumberUtils.LONG_MINUS_ONE);
        record.setOperatorName("系统");
        record.setDoorgodStudentId(doorgodUser.getUserId());
        String uniqRemark = params.getUniqRemark();
        // A blank unique remark gets a random UUID with its dashes removed, 32 hex characters, as
        // the serial number.
        if (StringUtils.isBlank(uniqRemark)) {
            uniqRemark = UUID.randomUUID().toString().replace("-", "");
        }
        record.setSerialNum(uniqRemark);
        return record;

    }

}
