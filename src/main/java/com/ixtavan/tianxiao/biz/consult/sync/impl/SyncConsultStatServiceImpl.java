/*
 * Copies new consult activity into monthly per-org statistics rows, running five incremental feeds
 * each time sync() is called: push consult messages, IM messages, consult users, signups and
 * course purchases. For each feed, syncTask loads a persisted cursor (syncId and syncTime) keyed
 * by the sync type and hands it to the matching sync method. That method reads one batch of source
 * rows from that cursor, advances the cursor, and syncTask saves it back. Each sync method looks
 * up the current month's TxConsultUserStatMonth row for the org and person, then either creates it
 * with number 1 through TxConsultStatMonthService or increments number on the existing row. A
 * per-type AtomicBoolean keeps two runs of the same feed from overlapping.
 */
package com.ixtavan.tianxiao.biz.consult.sync.impl;

import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.biz.consult.sync.SyncService;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.dal.consult.service.TxConsultStatMonthService;
import com.ixtavan.tianxiao.dal.im.dao.ImMessageInfoDao;
import com.ixtavan.tianxiao.dal.im.po.ImMessageInfo;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.push.constant.ConsultType;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultUserStatMonthDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultUserStatMonth;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Each feed method issues a single read per call with 100 as its batch argument; rows that read
 * does not return wait for a later sync() call, which starts from the saved cursor.
 */
@Service("syncConsultStatService")
public class SyncConsultStatServiceImpl implements SyncService {

    private static final Logger log               = LoggerFactory.getLogger(SyncConsultStatServiceImpl.class);

    /**
     * Stores one cursor row per MsgSyncType; getSyncInfo reads it and syncTask writes it back
     * after every run that got past loading it.
     */
    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;

    @Resource
    private MessageDao            messageDao;

    @Resource
    private ImMessageInfoDao      imMessageInfoDao;

    @Resource
    private TxConsultStatMonthService txConsultStatMonthService;

    @Resource
    private TxConsultUserStatMonthDao txConsultUserStatMonthDao;

    @Resource
    private OrgSignupInfoDao      orgSingupInfoDao;

    @Resource
    private TxConsultUserDao      txConsultUserDao;

    @Resource
    private OrgAccountService     orgAccountService;

    @Resource
    private CoursePurchaseDao     coursePurchaseDao;

    @Resource
    private UserDao               userDao;

    /**
     * One flag per feed, held on this service instance; a concurrent sync() call skips any feed
     * whose flag is still set, while its other feeds still run. The flags live in memory, so
     * separate running instances of the application do not exclude each other.
     */
    private AtomicBoolean         msgFlag         = new AtomicBoolean(false);

    private AtomicBoolean         imFlag          = new AtomicBoolean(false);

    private AtomicBoolean         consultUserFlag = new AtomicBoolean(false);

    private AtomicBoolean         signFlag        = new AtomicBoolean(false);

    private AtomicBoolean         purchase3810Flag = new AtomicBoolean(false);

    @Override
    public void sync() {
        // The feeds run one after another on the calling thread; a failure in one is caught inside
        // syncTask, so the later feeds still run.
        syncTask(MsgSyncType.CONSULT_MSG_STAT, msgFlag);
        syncTask(MsgSyncType.CONSULT_IM_STAT, imFlag);
        syncTask(MsgSyncType.CONSULT_USER_STAT, consultUserFlag);
        syncTask(MsgSyncType.CONSULT_SIGNUP_STAT, signFlag);
        syncTask(MsgSyncType.CONSULT_3810_PURCHASE_STAT, purchase3810Flag);
    }

    private void syncTask(MsgSyncType syncType, AtomicBoolean flag) {
        // compareAndSet turns the flag from false to true for only one caller; a caller that loses
        // returns here, before the try, so it neither saves a cursor nor clears the flag the
        // winner still owns.
        if (!flag.compareAndSet(false, true)) {
            log.warn("has not finish,skip");
            return;
        }
        // Stays null until getSyncInfo returns, so the finally block skips the save when loading
        // the cursor itself threw.
        TxMsgSyncTimestamp syncInfo = null;
        try {
            syncInfo = getSyncInfo(syncType);
            log.info("sync consult stat info :{}", syncInfo);
            switch (syncType) {
                case CONSULT_MSG_STAT:
                    syncConsultMessage(syncInfo);
                    break;
                case CONSULT_IM_STAT:
                    syncImMessageInfo(syncInfo);
                    break;
                case CONSULT_USER_STAT:
                    // syncConsultUserInfo runs first and may raise syncId; syncConsultUserByUpdate
                    // then receives the same object with the raised syncId and moves syncTime
                    // forward, so both cursors of this feed live in one saved row.
                    syncConsultUserInfo(syncInfo);
                    syncConsultUserByUpdate(syncInfo);
                    break;
                case CONSULT_SIGNUP_STAT:
                    syncSignupInfo(syncInfo);
                    break;
                case CONSULT_3810_PURCHASE_STAT:
                    syncPurchase3810Info(syncInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("sync task error :{}", e);
        } finally {
            try {
                if (syncInfo != null) {
                    log.info("save sync info:{}", syncInfo);
                    // This saves even when the task threw, so cursor progress made before an
                    // exception is kept.
                    txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
                }
            } finally {
                // The run that set the flag clears it after the save on every path, including
                // after an exception, so the next run is not blocked.
                flag.set(false);
            }
        }
    }

    /**
     * Counts push consult messages: each receiver number is mapped to an org account id, and the
     * month row is keyed by that org, the sender as consult user id, user id 0 and the message's
     * consult type.
     */
    private void syncConsultMessage(TxMsgSyncTimestamp syncInfo) {
        List<ConsultMessage> consultMessages = messageDao.getOrgStudentMessageListByMinId(syncInfo.getSyncId(),
                syncInfo.getSyncTime(), 100);
        log.info("save consultMessages:{} success", consultMessages.size());
        if (CollectionUtils.isNotEmpty(consultMessages)) {
            for (ConsultMessage consultMessage : consultMessages) {
                // A receiver with no org account is skipped before the cursor check, but any later
                // message in the batch still raises syncId above its id.
                OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber((int) consultMessage.getReceiverId());
                if(orgAccount == null){
                    continue;
                }
                // Overwrites receiverId in place so the month lookup and saveStat below use the
                // org account id rather than the number.
                consultMessage.setReceiverId(orgAccount.getId());
                // The month window runs from the first day of the current month up to the first
                // day of the next, computed from the clock at sync time rather than the message's
                // own time, so a message synced in a later month counts toward that later month.
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(
                        consultMessage.getReceiverId(), consultMessage.getSenderId(), 0L,
                        consultMessage.getConsultType(), DateUtil.getFirstDate(new Date()),
                        DateUtil.getNextMonthFirstDate(new Date()));
                // syncId keeps the largest id seen: with a cursor of 500 and a batch of ids 501 to
                // 600 it ends at 600, and syncTask saves 600 as the next starting point. It is
                // raised before the stat is written, so a row whose write throws is already behind
                // the saved cursor.
                if (consultMessage.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(consultMessage.getId());
                }
                // Null when no consult user has the sender id; userId then falls back to 0 for
                // both new and existing rows.
                TxConsultUser txConsultUser = txConsultUserDao.getById(consultMessage.getSenderId());
                if (txConsultUserStatMonth == null) {
                    long userId = txConsultUser == null ? 0 : txConsultUser.getUserId();
                    // New rows start at ZIXUN, or YIXIANG when the consult type is APPOINTMENT,
                    // with number 1.
                    int status = EncrollmentTypeEnum.ZIXUN.getValue();
                    if (consultMessage.getConsultType() == ConsultType.APPOINTMENT.getValue()) {
                        status = EncrollmentTypeEnum.YIXIANG.getValue();
                    }
                    txConsultStatMonthService.saveStat(consultMessage.getReceiverId(), consultMessage.getSenderId(),
                            userId, status, consultMessage.getConsultType(), 1);
                } else {
                    // wechat and online im consults are counted at most once per day
                    if (consultMessage.getConsultType() == ConsultType.WECHAT.getValue()
                            || consultMessage.getConsultType() == ConsultType.ONLINE_IM.getValue()) {
                        if (DateUtil.isToday(txConsultUserStatMonth.getUpdateTime())) {
                            continue;
                        }
                    }
                    // An existing row keeps its status; only userId, number and updateTime change.
                    txConsultUserStatMonth.setUserId(txConsultUser == null ? 0 : txConsultUser.getUserId());
                    txConsultUserStatMonth.setNumber(txConsultUserStatMonth.getNumber() + 1);
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    log.debug("syncConsultMessage update:{}", txConsultUserStatMonth);
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                }
            }
        }
    }

    /**
     * Counts IM messages as ONLINE_IM consults: the receiver number resolves to an org account and
     * the sender number to a user, and a message where either is missing is skipped before the
     * cursor check. The month row is keyed by org, consult user id 0 and the sender's user id.
     */
    private void syncImMessageInfo(TxMsgSyncTimestamp syncInfo) {
        List<ImMessageInfo> messageInfos = imMessageInfoDao.getOrgStudentInfoListByMinId(syncInfo.getSyncId(),
                syncInfo.getSyncTime(), 100);
        log.info("save messageInfos:{} success", messageInfos.size());
        if (CollectionUtils.isNotEmpty(messageInfos)) {
            for (ImMessageInfo msgInfo : messageInfos) {
                OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(msgInfo.getReceiver().intValue());
                if(orgAccount == null){
                    continue;
                }
                User user = userDao.getByNumber(msgInfo.getSender());
                if(user == null){
                    continue;
                }
                // Rewrites receiver and sender in place to internal ids, which every lookup and
                // write below uses.
                msgInfo.setReceiver(Long.valueOf(orgAccount.getId()));
                msgInfo.setSender(user.getId());
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(
                        msgInfo.getReceiver(), 0L, msgInfo.getSender(), ConsultType.ONLINE_IM.getValue(), startDate,
                        endDate);
                if (msgInfo.getMsgId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(msgInfo.getMsgId());
                }
                // Takes the first consult user linked to this org and user, or 0 when none exists;
                // the id goes onto new rows and is copied onto existing ones.
                List<TxConsultUser> txConsultUserList = txConsultUserDao.lookByUserId(msgInfo.getReceiver(),
                        msgInfo.getSender());
                long consultUserId = 0L;
                if (txConsultUserList != null && txConsultUserList.size() > 0) {
                    consultUserId = txConsultUserList.get(0).getId();
                }
                if (txConsultUserStatMonth == null) {
                    txConsultStatMonthService.saveStat(msgInfo.getReceiver(), consultUserId, msgInfo.getSender(),
                            EncrollmentTypeEnum.ZIXUN.getValue(), ConsultType.ONLINE_IM.getValue(), 1);
                } else {
                    // Every existing IM row gets at most one increment per calendar day, whatever
                    // its consult type; a skipped message leaves the row untouched, consultUserId
                    // included.
                    if (!DateUtil.isToday(txConsultUserStatMonth.getUpdateTime())) {
                        txConsultUserStatMonth.setConsultUserId(consultUserId);
                        txConsultUserStatMonth.setUserId(msgInfo.getSender());
                        txConsultUserStatMonth.setNumber(txConsultUserStatMonth.getNumber() + 1);
                        txConsultUserStatMonth.setUpdateTime(new Date());
                        log.debug("syncImMessageInfo update {}", txConsultUserStatMonth);
                        txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the status of month rows for consult users returned by the update-time query; it
     * only updates existing rows and never creates one, so a user with no row this month is passed
     * over. syncTime moves to the latest updateTime seen: rows updated at 10:00 and 10:05 leave it
     * at 10:05.
     */
    private void syncConsultUserByUpdate(TxMsgSyncTimestamp syncInfo) {
        List<TxConsultUser> consultUsers = txConsultUserDao.getOrgConsultUserListByUpdateTime(syncInfo.getSyncId(),
                syncInfo.getSyncTime(), 100);
        log.info("save signupInfos updateTime:{} success", consultUsers.size());
        if (CollectionUtils.isNotEmpty(consultUsers)) {
            for (TxConsultUser consultUser : consultUsers) {
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao
                        .getTxConsultStatByQuery(consultUser.getOrgId(), consultUser.getId(), 0L, 0, startDate,
                                endDate);
                if (consultUser.getUpdateTime().after(syncInfo.getSyncTime())) {
                    syncInfo.setSyncTime(consultUser.getUpdateTime());
                }
                if (txConsultUserStatMonth != null) {
                    // Status precedence: an intension level above 0 gives YIXIANG even when the
                    // consult status is HAS; only at level 0 or below does HAS give GOUTONG,
                    // otherwise ZIXUN. A user with level 2 and status HAS therefore ends as
                    // YIXIANG.
                    int status = EncrollmentTypeEnum.ZIXUN.getValue();
                    if (consultUser.getIntensionLevel() > 0) {
                        status = EncrollmentTypeEnum.YIXIANG.getValue();
                    } else if (consultUser.getConsultStatus() == ConsultUserStatus.HAS.getValue()) {
                        status = EncrollmentTypeEnum.GOUTONG.getValue();
                    }
                    txConsultUserStatMonth.setStatus(status);
                    // Stamping updateTime also affects the WECHAT and ONLINE_IM branches of the
                    // counting methods, which skip an increment when the row they match was
                    // updated today.
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    log.debug("syncConsultUserByUpdate  update :{}", txConsultUserStatMonth);
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                }
            }
        }
    }

    /**
     * Counts consult users read by id cursor; the month row is keyed by org and consult user id
     * with user id 0, and a new row takes the user's consultSource as its consult type.
     */
    private void syncConsultUserInfo(TxMsgSyncTimestamp syncInfo) {
        List<TxConsultUser> consultUsers = txConsultUserDao.getOrgConsultUserListByMinId(syncInfo.getSyncId(),
                syncInfo.getSyncTime(), 100);
        log.info("save signupInfos:{} success", consultUsers.size());
        if (CollectionUtils.isNotEmpty(consultUsers)) {
            for (TxConsultUser consultUser : consultUsers) {
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao
                        .getTxConsultStatByQuery(consultUser.getOrgId(), consultUser.getId(), 0L, 0, startDate,
                                endDate);
                if (consultUser.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(consultUser.getId());
                }
                if (txConsultUserStatMonth == null) {
                    // Same precedence as syncConsultUserByUpdate, applied only when creating the
                    // row; existing rows keep their status in this method.
                    int status = EncrollmentTypeEnum.ZIXUN.getValue();
                    if (consultUser.getIntensionLevel() > 0) {
                        status = EncrollmentTypeEnum.YIXIANG.getValue();
                    } else if (consultUser.getConsultStatus() == ConsultUserStatus.HAS.getValue()) {
                        status = EncrollmentTypeEnum.GOUTONG.getValue();
                    }
                    txConsultStatMonthService.saveStat(consultUser.getOrgId(), consultUser.getId(),
                            consultUser.getUserId(), status, consultUser.getConsultSource(), 1);
                } else {
                    // The once-per-day rule here tests consultSource, the same field stored as the
                    // consult type of new rows.
                    if (consultUser.getConsultSource() == ConsultType.WECHAT.getValue()
                            || consultUser.getConsultSource() == ConsultType.ONLINE_IM.getValue()) {
                        if (DateUtil.isToday(txConsultUserStatMonth.getUpdateTime())) {
                            continue;
                        }
                    }
                    txConsultUserStatMonth.setConsultUserId(consultUser.getId());
                    txConsultUserStatMonth.setUserId(consultUser.getUserId());
                    txConsultUserStatMonth.setNumber(txConsultUserStatMonth.getNumber() + 1);
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    log.debug("syncConsultUserInfo update {}", txConsultUserStatMonth);
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                }
            }
        }
    }

    /**
     * Counts signups: the month row is keyed by org and the signup's user id with consult user id
     * 0; new rows get BAOMING and the APPOINTMENT type.
     */
    private void syncSignupInfo(TxMsgSyncTimestamp syncInfo) {
        List<OrgSignupInfo> signupInfos = orgSingupInfoDao.getOrgSignupListByMinId(syncInfo.getSyncId(),
                syncInfo.getSyncTime(), 100);
        log.info("save signupInfos:{} success", signupInfos.size());
        if (CollectionUtils.isNotEmpty(signupInfos)) {
            for (OrgSignupInfo signupInfo : signupInfos) {
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao
                        .getTxConsultStatByQuery(signupInfo.getOrgId(), 0L, signupInfo.getUserId(), 0, startDate,
                                endDate);
                if (signupInfo.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(signupInfo.getId());
                }
                List<TxConsultUser> txConsultUserList = txConsultUserDao.lookByUserId(signupInfo.getOrgId(),
                        signupInfo.getUserId());
                long consultUserId = 0L;
                if (txConsultUserList != null && txConsultUserList.size() > 0) {
                    consultUserId = txConsultUserList.get(0).getId();
                }
                if (txConsultUserStatMonth == null) {
                    txConsultStatMonthService.saveStat(signupInfo.getOrgId(), consultUserId, signupInfo.getUserId(),
                            EncrollmentTypeEnum.BAOMING.getValue(), ConsultType.APPOINTMENT.getValue(), 1);
                } else {
                    // Existing rows are incremented on every signup with no per-day limit, and
                    // their status is not changed to BAOMING.
                    txConsultUserStatMonth.setConsultUserId(consultUserId);
                    txConsultUserStatMonth.setUserId(signupInfo.getUserId());
                    txConsultUserStatMonth.setNumber(txConsultUserStatMonth.getNumber() + 1);
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    log.debug("syncSignupInfo update :{}", txConsultUserStatMonth);
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                }
            }
        }
    }

    /**
     * Same flow as syncSignupInfo, over course purchases read with the ORG_COURSE code and 1 as
     * extra arguments; each purchase adds one to the month row, or creates it with BAOMING.
     */
    private void syncPurchase3810Info(TxMsgSyncTimestamp syncInfo) {
        List<CoursePurchase> coursePurchases = coursePurchaseDao.getCousePurchaseListByMinId(syncInfo.getSyncId(),
                syncInfo.getSyncTime(), 100, CourseType.ORG_COURSE.getCode(), 1);
        log.info("save coursePurchases:{} success", coursePurchases.size());
        if (CollectionUtils.isNotEmpty(coursePurchases)) {
            for (CoursePurchase coursePurchase : coursePurchases) {
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao
                        .getTxConsultStatByQuery(coursePurchase.getOrgId(), 0L, coursePurchase.getUserId(), 0,
                                startDate, endDate);
                if (coursePurchase.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(coursePurchase.getId());
                }
                List<TxConsultUser> txConsultUserList = txConsultUserDao.lookByUserId(coursePurchase.getOrgId(),
                        coursePurchase.getUserId());
                long consultUserId = 0L;
                if (txConsultUserList != null && txConsultUserList.size() > 0) {
                    consultUserId = txConsultUserList.get(0).getId();
                }
                if (txConsultUserStatMonth == null) {
                    txConsultStatMonthService.saveStat(coursePurchase.getOrgId(), consultUserId,
                            coursePurchase.getUserId(), EncrollmentTypeEnum.BAOMING.getValue(),
                            ConsultType.APPOINTMENT.getValue(), 1);
                } else {
                    txConsultUserStatMonth.setConsultUserId(consultUserId);
                    txConsultUserStatMonth.setUserId(coursePurchase.getUserId());
                    txConsultUserStatMonth.setNumber(txConsultUserStatMonth.getNumber() + 1);
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    log.debug("syncPurchase3810Info update {}", txConsultUserStatMonth);
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                }
            }
        }
    }

    /**
     * Returns the persisted cursor for the type, or a new one with syncId 0 and syncTime set to
     * now when none is stored; syncTask's finally block saves that new cursor even if the run then
     * fails.
     */
    private TxMsgSyncTimestamp getSyncInfo(MsgSyncType syncType) {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(syncType.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncId(0L);
            syncInfo.setSyncTime(new Date());
            syncInfo.setSyncType(syncType.getSyncType());
        }
        return syncInfo;
    }
}
