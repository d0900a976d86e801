/*
 * Incrementally folds consultation activity into monthly per-org statistics: per-user status rows
 * (TxConsultUserStatMonth) and per-source counters (TxConsultSourceStatisticMonth). sync() runs a
 * fixed list of sync types, and each goes through syncTask. syncTask loads that type's persisted
 * cursor (syncId and syncTime), takes a per-type AtomicBoolean, and dispatches to a handler. The
 * handler reads a batch of at most 100 source rows past the cursor, creates or updates this
 * month's rows, and moves the cursor forward in place before syncTask saves it. A row's month is
 * the window from the first of the current month to the first of the next, taken from the clock
 * when the row is processed.
 */
package com.ixtavan.tianxiao.biz.dashboard.sync.impl;

import com.ixtavan.tianxiao.biz.dashboard.service.ConsultStatRedisService;
import com.ixtavan.tianxiao.biz.dashboard.sync.SyncDataService;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.im.dao.ImMessageInfoDao;
import com.ixtavan.tianxiao.dal.im.po.ImMessageInfo;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterStatus;
import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultSourceStatisticMonthDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultUserStatMonthDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultSourceStatisticMonth;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultUserStatMonth;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.statistics.TxConsultSourceStatisticMonthService;
import com.ixtavan.tianxiao.sal.statistics.TxConsultStatMonthService;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean named syncConsultStatService. Apart from the flags below it keeps nothing between
 * calls, so all progress lives in the cursor records saved by syncTask.
 */
@Service("syncConsultStatService")
public class SyncConsultStatServiceImpl implements SyncDataService {

    private static final Logger log = LoggerFactory.getLogger(SyncConsultStatServiceImpl.class);

    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
    @Resource
    private MessageDao messageDao;
    @Resource
    private ImMessageInfoDao imMessageInfoDao;
    @Resource
    private TxConsultStatMonthService txConsultStatMonthService;
    @Resource
    private TxConsultUserStatMonthDao txConsultUserStatMonthDao;
    @Resource
    private OrgSignupInfoDao orgSingupInfoDao;
    @Resource
    private TxConsultUserDao txConsultUserDao;
    @Resource
    private OrgAccountService orgAccountService;
    @Resource
    private CoursePurchaseDao coursePurchaseDao;
    @Resource
    private UserDao userDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Autowired
    private TxConsultSourceStatisticMonthDao txConsultSourceStatisticMonthDao;
    @Autowired
	private TxConsultSourceStatisticMonthService txConsultSourceStatisticMonthService;
    
    @Resource
    private TXCascadeAccountDao txCascadeAccountDao;
    
    @Autowired
    private ConsulterAPIService consulterAPIService;
    
    /**
     * Caches consult user ids keyed by org, student and user id; it is read and written only in
     * getConsultId.
     */
    @Autowired
    private ConsultStatRedisService consultStatRedisService;

    /**
     * Per-type guards against overlapping runs on this bean instance. syncTask sets each one with
     * compareAndSet and clears it in its finally block, so a second concurrent call for the same
     * type skips instead of processing the same cursor twice.
     */
    private AtomicBoolean msgFlag = new AtomicBoolean(false);

    private AtomicBoolean imFlag = new AtomicBoolean(false);

    private AtomicBoolean consultUserFlag = new AtomicBoolean(false);
    
    private AtomicBoolean signFlag = new AtomicBoolean(false);

    private AtomicBoolean purchase3810Flag = new AtomicBoolean(false);
    
    private AtomicBoolean msgSourceMonthFlag = new AtomicBoolean(false);
    
    private AtomicBoolean consultUserSourceMonthFlag = new AtomicBoolean(false);
    

    /**
     * The types run in this fixed order, and each loads, advances and saves its own cursor.
     * Because syncTask catches handler exceptions, they never reach this method's transaction
     * boundary. Only an exception from loading or saving a cursor would propagate. The syncTask
     * calls are private self-calls, so they all run inside this single transaction.
     */
    @Override
    @Transactional
    public void sync() {

        // msg
        syncTask(MsgSyncType.CONSULT_MSG_STAT, msgFlag);
        
        //msg source month 
        syncTask(MsgSyncType.MESSAGE_RECORD_SOURCE_MONTH, msgSourceMonthFlag);
        
        //consultUser source month
        syncTask(MsgSyncType.CONSULT_USER_SOURCE_MONTH, consultUserSourceMonthFlag);

        // consultuser add and update
        syncTask(MsgSyncType.CONSULT_USER_STAT, consultUserFlag);

        // signup
        syncTask(MsgSyncType.CONSULT_SIGNUP_STAT, signFlag);
    }

    /**
     * Loads the cursor for one sync type, runs that type's handler and then always saves the
     * cursor. This happens after success and after a caught exception; a skipped run saves nothing.
     * Handlers advance syncId or syncTime in place on syncInfo, so the save at the end commits
     * whatever progress a batch made before it stopped. Exceptions are logged and swallowed, so
     * the later types in sync() still run.
     */
    private void syncTask(MsgSyncType syncType, AtomicBoolean flag) {
        // The cursor is read before the flag check; a skipped run returns without saving it.
        TxMsgSyncTimestamp syncInfo = getSyncInfo(syncType);
        // When two threads arrive together, exactly one of them flips the flag from false to true;
        // the other logs and returns.
        if (!flag.compareAndSet(false, true)) {
            log.warn("has not finish,skip");
            return;
        }
        try {
            log.info("sync consult stat info :{}", syncInfo);

            // Every handler reads a bounded batch of 100 rows, so one call processes one slice and
            // the next call continues from the saved cursor.
            switch (syncType) {
            	case CONSULT_MSG_STAT:
            		syncConsultMessage(syncInfo);
            		break;
            	case CONSULT_IM_STAT:
            		syncImMessageInfo(syncInfo);
            		break;
            	case CONSULT_USER_STAT:
            		// Both handlers share one cursor record. syncConsultUserInfo raises only
            		// syncId, for new rows by id; syncConsultUserByUpdate raises only syncTime,
            		// for changed rows. The second call receives the syncId the first has just
            		// raised, and the single saved record carries both positions.
            		syncConsultUserInfo(syncInfo);
            		syncConsultUserByUpdate(syncInfo);
            		break;
            	case CONSULT_SIGNUP_STAT:
            		syncSignupInfoByUpdate(syncInfo);
            		break;
            	case CONSULT_3810_PURCHASE_STAT:
            		syncPurchase3810Info(syncInfo);
            		break;
            	case MESSAGE_RECORD_SOURCE_MONTH:
            		syncSouceByConsultMessage(syncInfo);
            		break;
            	case CONSULT_USER_SOURCE_MONTH:
            		syncSouceByConsultUser(syncInfo);
            	default:
            		break;
            }
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("sync task error :{}", e);
        } finally {
            // Resetting here means a thrown handler cannot leave this type blocked for later runs.
            flag.set(false);
        }

        log.info("save sync info:{}", syncInfo);
        
        // The save sits outside the try, so whatever the handler set on syncInfo is stored even
        // when it threw. Handlers that raise syncId before working on a row leave that row behind
        // the cursor, even if its processing then failed. A cursor created fresh by getSyncInfo is
        // stored here for the first time.
        txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
    }
    
    //check 消息总数
    private void syncSouceByConsultMessage(TxMsgSyncTimestamp syncInfo){
    	
    	// Reads the same messages as syncConsultMessage but under its own cursor type, so the two
    	// handlers advance independently.
    	List<ConsultMessage> consultMessages = messageDao.getConsultMessageListByMinId(syncInfo.getSyncId(),syncInfo.getSyncTime(),100,"senderId","receiverId","receiverRole","consultType");    	
		log.info("[SysConsultMessage] save consultMessages:{} success", consultMessages.size());
		
    	if(CollectionUtils.isNotEmpty(consultMessages)){
    		for (ConsultMessage consultMessage : consultMessages) {
    			 // syncId only ever grows, so the cursor ends at the batch's highest id even if
    			 // rows arrive out of order.
    			 if (consultMessage.getId() > syncInfo.getSyncId()) {
                     syncInfo.setSyncId(consultMessage.getId());
                 }
    			 
                // The month window comes from the current clock, not from the message, so a
                // message processed after a month boundary is counted in the new month.
                List<TxConsultSourceStatisticMonth> txConsultSourceStatisticMonths = txConsultSourceStatisticMonthDao.getTxConsultSourceStatisticMonthBySource(consultMessage.getOrgId(), consultMessage.getSenderId(), consultMessage.getConsultType(), DateUtil.getFirstDate(new Date()), DateUtil.getNextMonthFirstDate(new Date()));
     			log.info("[SysConsultMessage] txConsultSourceStatisticMonth param:{}",txConsultSourceStatisticMonths);
                TxConsultUser txConsultUser = null;
     			// Here a sender id of 0 is only logged; unlike in syncConsultMessage, the message
     			// is still counted below.
     			if(consultMessage.getSenderId()==0){
     				log.error("consultMessage sender id is 0 - consultMessage:{}",consultMessage);
     			}else{
     				txConsultUser = txConsultUserDao.getById(consultMessage.getSenderId());
     			}

                 // No row yet for this org, sender and type this month, so the first message
                 // creates one at 1 whatever its type.
                 if(null == txConsultSourceStatisticMonths
                        || txConsultSourceStatisticMonths.size() < 1) {
                     Long txConsultSourceStatisticMonthId = txConsultSourceStatisticMonthService.saveTxConsultSourceStatisticMonth(consultMessage.getOrgId(), consultMessage.getSenderId(), consultMessage.getConsultType(), 1);
                     log.info("[SysConsultMessage] save souceStatistic txConsultSourceStatisticMonthId param:{}, orgId param:{}, consultId param:{}",txConsultSourceStatisticMonthId, consultMessage.getOrgId(), consultMessage.getSenderId(),consultMessage.getConsultType());
                }else{
    		       // If several rows match, only the first is incremented.
    		       TxConsultSourceStatisticMonth txConsultSourceStatisticMonth = txConsultSourceStatisticMonths.get(0);
    		       if (consultMessage.getConsultType() == MessageSource.WECHAT.getValue()
                           || consultMessage.getConsultType() == MessageSource.ONLINE_IM.getValue()) {
                       // The daily limit compares the row's own updateTime against today as
                       // DateUtil.isToday decides, so it restarts each day.
                       if(!DateUtil.isToday(txConsultSourceStatisticMonth.getUpdateTime())){
                           //微信和在线IM每天只累计一次
                           txConsultSourceStatisticMonth.setNumber(txConsultSourceStatisticMonth.getNumber()+1);
                           txConsultSourceStatisticMonth.setUpdateTime(new Date());
                           txConsultSourceStatisticMonthDao.update(txConsultSourceStatisticMonth);
                           log.info("[SysConsultMessage] update souceStatistic param:{}", txConsultSourceStatisticMonth);
                       }
                   } else {
                       txConsultSourceStatisticMonth.setNumber(txConsultSourceStatisticMonth.getNumber()+1);
                       txConsultSourceStatisticMonth.setUpdateTime(new Date());
                       txConsultSourceStatisticMonthDao.update(txConsultSourceStatisticMonth);
                       log.info("[SysConsultMessage] update souceStatistic param:{}", txConsultSourceStatisticMonth);
                   }
    	       }
		}
    	}
    	
    }
    
    public static void main(String[] args) {
    	
	}
    
    /**
     * Seeds a source-statistic row for each newly seen consult user who is flagged as a consulter.
     * Users come 100 at a time past syncId, and rows are keyed by org, consult user id and consult
     * source. The message handler looks up its senderId as a consult user id too, so both handlers
     * key rows by consult user. A row is created with count 1 only when none exists this month.
     * Existing rows are never changed here.
     */
    private void syncSouceByConsultUser(TxMsgSyncTimestamp syncInfo){
    	List<TxConsultUser> consultUsers = txConsultUserDao.getOrgConsultUserListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
		log.info("[SysnConsultUser] save consultUser size:{} success", consultUsers.size());
		
		if(CollectionUtils.isNotEmpty(consultUsers)){
			for(TxConsultUser consultUser : consultUsers){
				if (consultUser.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(consultUser.getId());
                }
				List<TxConsultSourceStatisticMonth> txConsultSourceStatisticMonths= txConsultSourceStatisticMonthDao.getTxConsultSourceStatisticMonthBySource(consultUser.getOrgId(), consultUser.getId(), consultUser.getConsultSource(), DateUtil.getFirstDate(new Date()), DateUtil.getNextMonthFirstDate(new Date()));
		    	// Only whether the result is null is used here; the summed number is neither read
		    	// nor saved.
		    	TxConsultSourceStatisticMonth txConsultSourceStatisticMonth = sumTxConsultSourceStatisticMonth(txConsultSourceStatisticMonths);
				
		    	if(txConsultSourceStatisticMonth==null){
		    	
		    		// Users who are not consulters get no row.
		    		if(consultUser.getIsConsulter().intValue()==ConsulterStatus.IS.getValue()){
		    		
			    		txConsultSourceStatisticMonthService.saveTxConsultSourceStatisticMonth(consultUser.getOrgId(), consultUser.getId(), consultUser.getConsultSource(), 1);
			    	}
			    }
		  
			}
		}
    }
    
    /**
     * Returns the first row, or null for a null or empty list. When the first row's source is
     * neither WeChat nor online IM, the numbers of all later rows are added into it in memory,
     * which changes that list element. Example: rows numbered 2, 3 and 5 return the first row with
     * number 10. WeChat and IM rows come back unchanged.
     */
    private TxConsultSourceStatisticMonth sumTxConsultSourceStatisticMonth(List<TxConsultSourceStatisticMonth> monthList){
    	TxConsultSourceStatisticMonth init = null;
    	if(monthList!=null && monthList.size()>=1){
    		init = monthList.get(0);
    		
    		if(init.getSourceType()!=MessageSource.WECHAT.getValue()&&init.getSourceType()!=MessageSource.ONLINE_IM.getValue()){
    			for(int i=1; i<monthList.size();i++){
        			init.setNumber(init.getNumber()+monthList.get(i).getNumber());
        		}
    		}	
    	}
    	return init;
    }

    /**
     * Makes sure each consult user who sent a message has a per-user status row this month. The
     * row is looked up by org and sender with user id 0 and no source. A missing row is created
     * with status WULEIXING, or ZIXUN when the user has no org student and is not a consulter.
     * Existing rows are left untouched, so further messages in the month change nothing here.
     */
    private void syncConsultMessage(TxMsgSyncTimestamp syncInfo) {
        List<ConsultMessage> consultMessages = messageDao.getConsultMessageListByMinId(
                syncInfo.getSyncId(), syncInfo.getSyncTime(), 100, "senderId", "receiverId", "receiverRole", "consultType");
        log.info("[SysConsultMessage] save consultMessages:{} success", consultMessages.size());

        if (CollectionUtils.isNotEmpty(consultMessages)) {
            for (ConsultMessage consultMessage : consultMessages) {
                log.info("[SysConsultMessage] messageId:{}", consultMessage.getId());
                if (consultMessage.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(consultMessage.getId());
                }
    			log.info("[SysConsultMessage] consultMessages param:{}", consultMessage);

    			TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(consultMessage.getOrgId(), consultMessage.getSenderId(), 0L, null, DateUtil.getFirstDate(new Date()), DateUtil.getNextMonthFirstDate(new Date()));
    			log.info("[SysConsultMessage] txConsultUserStatMonth param:{}, consultMessage param:{}",txConsultUserStatMonth, consultMessage);

    			// Messages with sender id 0 or without a consult user are skipped before the
    			// student lookup below.
    			if(consultMessage.getSenderId()==0){
    				log.error("consultMessage sender id is 0 - consultMessage:{}",consultMessage);
    				continue;
    			}
    			TxConsultUser txConsultUser = txConsultUserDao.getById(consultMessage.getSenderId());
    			if (txConsultUser == null) {
    				continue;
    			}
                // Resolved only after both skips above, since it needs the consult user.
                OrgStudent orgStudent = getOrgStudentByConsultUser(txConsultUser);

                if (txConsultUserStatMonth == null) {
                    long userId = txConsultUser.getUserId();
                    Integer status = EncrollmentTypeEnum.WULEIXING.getValue();
                    // Example: a non-consulter with no student gets ZIXUN. The same user with a
                    // student record, or any consulter, gets WULEIXING.
                    if (orgStudent == null && (ConsulterStatus.NOT.getValue() == txConsultUser.getIsConsulter())) {
                        status = EncrollmentTypeEnum.ZIXUN.getValue();
                    }
                    txConsultStatMonthService.saveStat(txConsultUser.getOrgId(), txConsultUser.getId(), userId, status, null, null);
                }
            }
        }
    }

    /**
     * Counts online-IM contact per org account and sending user into this month's rows, using
     * source ONLINE_IM. Receiver and sender arrive as account numbers, and messages whose number
     * resolves to no org account or no user are skipped. A missing row is created as ZIXUN with
     * count 1. An existing row gains one at most once per day, by the same updateTime-is-today
     * rule as the source counters.
     */
    private void syncImMessageInfo(TxMsgSyncTimestamp syncInfo) {
        List<ImMessageInfo> messageInfos = imMessageInfoDao.getOrgStudentInfoListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        log.info("save messageInfos:{} success", messageInfos.size());

        if (CollectionUtils.isNotEmpty(messageInfos)) {
            for (ImMessageInfo msgInfo : messageInfos) {
                OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(msgInfo.getReceiver().intValue());
                if (orgAccount == null)
                    continue;
                
                User user = userDao.getByNumber(msgInfo.getSender());
                if (user == null)
                    continue;
                
                // After this rewrite, getReceiver holds the org id and getSender the user id,
                // which is what every later lookup in this loop relies on.
                msgInfo.setReceiver((long)orgAccount.getId());
                msgInfo.setSender(user.getId());
                
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(msgInfo.getReceiver(), 0L, msgInfo.getSender(), MessageSource.ONLINE_IM.getValue(), startDate, endDate);
                if (msgInfo.getMsgId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(msgInfo.getMsgId());
                }
                List<TxConsultUser> txConsultUserList = txConsultUserDao.lookByUserId(msgInfo.getReceiver(), msgInfo.getSender());
                long consultUserId = 0L;
                // With no consult user for this org and user, the row is saved or updated with
                // consult user id 0.
                if( null != txConsultUserList && txConsultUserList.size() > 0) {
                    consultUserId = txConsultUserList.get(0).getId();
                }
                if (txConsultUserStatMonth == null) {
                    txConsultStatMonthService.saveStat(msgInfo.getReceiver(), consultUserId, msgInfo.getSender(), EncrollmentTypeEnum.ZIXUN.getValue(), MessageSource.ONLINE_IM.getValue(),1);
                } else {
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
     * Recomputes this month's status for consult users changed since syncTime. An existing row is
     * recomputed from its current status with the first of the month as the reminder cutoff. A
     * missing row is created from WULEIXING with the start of today as the cutoff.
     */
    private void syncConsultUserByUpdate(TxMsgSyncTimestamp syncInfo) {
        List<TxConsultUser> consultUsers = txConsultUserDao.getOrgConsultUserListByUpdateTime(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);

        if (CollectionUtils.isNotEmpty(consultUsers)) {
            for (TxConsultUser consultUser : consultUsers) {

                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(consultUser.getOrgId(), consultUser.getId(), 0L, null, DateUtil.getFirstDate(new Date()), DateUtil.getNextMonthFirstDate(new Date()));
    			log.info("[SysnConsultUser] txConsultUserStatMonth param:{}, consultUser param:{}",txConsultUserStatMonth, consultUser);

                // syncTime only moves forward, ending at the newest updateTime in the batch.
                if (consultUser.getUpdateTime().after(syncInfo.getSyncTime())) {
                    syncInfo.setSyncTime(consultUser.getUpdateTime());
                }
                OrgStudent orgStudent = getOrgStudentByConsultUser(consultUser);
                
                if (txConsultUserStatMonth != null) {
                    Integer status= txConsultUserStatMonth.getStatus();
                    status = getStatusByConsultUser(status, consultUser, orgStudent, DateUtil.getFirstDate(new Date()));
                    txConsultUserStatMonth.setStatus(status);
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                    log.info("[SysnConsultUser] txConsultUserStatMonth param:{}, consultUserId param:{}, status param:{}",txConsultUserStatMonth, consultUser);
                } else {
                    Integer status = EncrollmentTypeEnum.WULEIXING.getValue();
                    // The cutoff for a new row is the start of today, not the first of the month.
                    // Example: a consulter with no student, an intention level other than 2 or 3,
                    // and a reminder on the 3rd, processed on the 10th. An existing row would
                    // become GOUTONG, but a new row stays WULEIXING.
                    status = getStatusByConsultUser(status, consultUser, orgStudent, DateUtil.getStartOfDay(new Date()));
                    txConsultStatMonthService.saveStat(consultUser.getOrgId(), consultUser.getId(), consultUser.getUserId(), status, null, null);
                    log.info("[SysnConsultUser] save  txConsultStatMonthService,orgId param:{}, consultUserId param:{}, status param:{}",consultUser.getOrgId(), consultUser.getId(), status);
                }
            }
        }
    }

    /**
     * Handles consult users with ids past syncId, raising only syncId. It creates a missing row
     * from WULEIXING, or recomputes an existing row's status, in both cases with the first of the
     * month as the reminder cutoff.
     */
    private void syncConsultUserInfo(TxMsgSyncTimestamp syncInfo) {
        List<TxConsultUser> consultUsers = txConsultUserDao.getOrgConsultUserListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        log.info("[SysnConsultUser] save consultUser size:{} success", consultUsers.size());

        if (CollectionUtils.isNotEmpty(consultUsers)) {
            for (TxConsultUser consultUser : consultUsers) {
                Date startDate = DateUtil.getFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(consultUser.getOrgId(), consultUser.getId(), 0L, null, DateUtil.getFirstDate(new Date()), DateUtil.getNextMonthFirstDate(new Date()));
                if (consultUser.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(consultUser.getId());
                }
                OrgStudent orgStudent = getOrgStudentByConsultUser(consultUser);
                if (txConsultUserStatMonth == null) {
                    Integer status = EncrollmentTypeEnum.WULEIXING.getValue();
                    status = getStatusByConsultUser(status, consultUser, orgStudent, startDate);
                    txConsultStatMonthService.saveStat(consultUser.getOrgId(), consultUser.getId(), consultUser.getUserId(), status, null, null);
                    log.info("[SysnConsultUser] save  txConsultStatMonthService, consultUserId param:{}, status param:{}",consultUser.getId(), status);
                } else {
                    Integer status= txConsultUserStatMonth.getStatus();
                    status = getStatusByConsultUser(status, consultUser, orgStudent, DateUtil.getFirstDate(new Date()));
                    txConsultUserStatMonth.setStatus(status);
                    txConsultUserStatMonth.setUpdateTime(new Date());
                    txConsultUserStatMonthDao.update(txConsultUserStatMonth);
                }
            }
        }
    }

    private void syncSignupInfo(TxMsgSyncTimestamp syncInfo) {
        List<OrgSignupInfo> signupInfos = orgSingupInfoDao.getOrgSignupListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        log.info(" 报名 save signupInfos:{} success", signupInfos.size());

        if (CollectionUtils.isNotEmpty(signupInfos)) {
            for (OrgSignupInfo signupInfo : signupInfos) {
                log.info("signupInfo =============== param:{}", signupInfo);

                if (signupInfo.getUserId() == 0L)
                    continue;

                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(signupInfo.getOrgId(), 0L, signupInfo.getUserId(), null, startDate, endDate);

                if (signupInfo.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(signupInfo.getId());
                }

                setSyncTxConsultUserStatMonthByOrgSignupInfo(signupInfo, txConsultUserStatMonth);
            }
        }
    }

    /**
     * Applies signups changed since syncTime to this month's per-user rows. Signups with userId 0
     * are skipped. The rest look up the row by org and user id, with consult user id 0, and pass
     * it, possibly null, on for the status decision.
     */
    private void syncSignupInfoByUpdate(TxMsgSyncTimestamp syncInfo) {
        List<OrgSignupInfo> signupInfos = orgSingupInfoDao.getOrgSignupListByUpdate(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        log.info("[SysnSignupInfo] signupInfos by updateTime:{} success", signupInfos.size());

        if (CollectionUtils.isNotEmpty(signupInfos)) {
            for (OrgSignupInfo signupInfo : signupInfos) {
                if (signupInfo.getUserId() == 0L) {
                    continue;
                }

                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(signupInfo.getOrgId(), 0L, signupInfo.getUserId(), null, DateUtil.getFirstDate(new Date()), DateUtil.getNextMonthFirstDate(new Date()));
    			log.info("[SysnSignupInfo] signupInfo param:{}, txConsultUserStatMonth param:{}",signupInfo, txConsultUserStatMonth);

                // syncTime moves only forward, to the newest signup updateTime seen.
                if (signupInfo.getUpdateTime().after(syncInfo.getSyncTime())) {
                    syncInfo.setSyncTime(signupInfo.getUpdateTime());
                }
                setSyncTxConsultUserStatMonthByOrgSignupInfo(signupInfo, txConsultUserStatMonth);
            }
        }
    }
    
    
    /**
     * Turns one signup into this month's status row, but only when an org student exists for the
     * signup's org and user; otherwise it only logs. It first resolves a consult user id, which
     * may create or link a consult user. The row is marked BAOMING when the signup is not deleted,
     * its split result is FAIL, PENDING or SUCCESS, and payment is SUCCESS. Otherwise a new row
     * starts at WULEIXING and an existing row keeps its status, so BAOMING is never lowered here.
     */
    private void setSyncTxConsultUserStatMonthByOrgSignupInfo(OrgSignupInfo signupInfo, 
    		TxConsultUserStatMonth txConsultUserStatMonth) {
    	OrgStudent orgStudent = orgStudentDao.getStudentByUserId(signupInfo.getOrgId(), signupInfo.getUserId());
    	if(orgStudent != null) {
    		long consultUserId = getConsultId(signupInfo, orgStudent);
    		
    		if (txConsultUserStatMonth == null) {
    			int status = EncrollmentTypeEnum.WULEIXING.getValue();
    			List<Integer> SPLIT_CODES_FINISHED = Lists.newArrayList(SplitCourseResult.FAIL.getCode(),SplitCourseResult.PENDING.getCode(),SplitCourseResult.SUCCESS.getCode());
    			int del = signupInfo.getIsDel();
    			int purchaseStatus = signupInfo.getPurchaseStatus();
    			// Example: isDel 0, split PENDING and payment SUCCESS give BAOMING. The same
    			// signup with isDel 1 keeps WULEIXING for a new row.
    			if (del == 0 && SPLIT_CODES_FINISHED.contains(signupInfo.getSplitResult())
    					&& purchaseStatus == PayResult.SUCCESS.getCode()) {
    				status = EncrollmentTypeEnum.BAOMING.getValue();
    			}
    			txConsultStatMonthService.saveStat(signupInfo.getOrgId(), consultUserId, signupInfo.getUserId(), status, null, null);
    		} else {
    			int status = txConsultUserStatMonth.getStatus();
    			List<Integer> SPLIT_CODES_FINISHED = Lists.newArrayList(SplitCourseResult.FAIL.getCode(),SplitCourseResult.PENDING.getCode(),SplitCourseResult.SUCCESS.getCode());
    			int del = signupInfo.getIsDel();
    			int purchaseStatus = signupInfo.getPurchaseStatus();
    			if (del == 0 && SPLIT_CODES_FINISHED.contains(signupInfo.getSplitResult())
    					&& purchaseStatus == PayResult.SUCCESS.getCode()) {
    				status = EncrollmentTypeEnum.BAOMING.getValue();
    			}
    			// The existing row is re-pointed to the resolved consult user and the signup's
    			// user, whatever ids it had before.
    			txConsultUserStatMonth.setConsultUserId(consultUserId);
    			txConsultUserStatMonth.setUserId(signupInfo.getUserId());
    			txConsultUserStatMonth.setUpdateTime(new Date());
    			txConsultUserStatMonth.setStatus(status);
    			log.debug("syncSignupInfo update :{}", txConsultUserStatMonth);
    			txConsultUserStatMonthDao.update(txConsultUserStatMonth);
    		}
    	} else {
    		log.info("[SysnSignupInfo] 学员不存在 orgStudent:{}", orgStudent);
    	}
    }
    
    /**
     * Finds the consult user id for a student, trying the Redis cache keyed by org, student and
     * user id first. On a miss it searches consult users by the signup's mobile. If none match and
     * the student's WeChat id is not empty, it searches by that id. The first match is linked and
     * used. With no match at all, a new consult user built from the signup is saved and its id
     * cached. An id found by searching is not cached, so later signups of that student search
     * again.
     */
    private long getConsultId(OrgSignupInfo signupInfo,OrgStudent orgStudent) {
    	Long consultUserId = consultStatRedisService.getConsultIdFromRedis(orgStudent.getOrgId(), orgStudent.getId(), orgStudent.getUserId());
    	if(consultUserId == null) {
    		List<TxConsultUser> txConsultUserList = txConsultUserDao.lookByMobile(signupInfo.getOrgId(), signupInfo.getMobile());
    		if(CollectionUtils.isEmpty(txConsultUserList)) {
    			if(!StringUtils.isEmpty(orgStudent.getWeixin())) {
    				txConsultUserList = txConsultUserDao.lookByParams(signupInfo.getOrgId(), orgStudent.getWeixin());
    			}
    		}
            
            log.info("[SysnSignupInfo] txConsultUserList param:{}", txConsultUserList);
            if(null != txConsultUserList && txConsultUserList.size() > 0) {
            	
            	TxConsultUser consultUser = txConsultUserList.get(0);
            	// The student id is filled in only when the consult user has none (null, 0 or below),
            	// so an existing link is never overwritten.
            	if(consultUser.getStudentId() == null || consultUser.getStudentId() <= 0) {
            		consultUser.setStudentId(orgStudent.getId());
            		consultUser.setUpdateTime(new Date());
            		log.info("[SysnSignupInfo] 线索consultId:{} sysn studentId:{}",consultUser.getId(), orgStudent.getId());
            		consulterAPIService.updateConsultUser(consultUser, false);
            	}
            	
            	consultUserId = consultUser.getId();
            } else {
            	TxConsultUser txConsultUser = getTxConsultUser(signupInfo, orgStudent.getId());
                consulterAPIService.saveConsultUser(txConsultUser);
                //consultId for insert
        		consultUserId = txConsultUser.getId();
        		log.info("[SysnSignupInfo] 新插txConsultUser param:{}", txConsultUser);
        		consultStatRedisService.setConsultUserId(orgStudent.getOrgId(), orgStudent.getId(), orgStudent.getUserId(), consultUserId);
            }
    	}
    	return consultUserId;
    }
    
    /**
     * Builds an unsaved consult user for a signed-up student with no matching consult record. It
     * sets source APPOINTMENT, intention LEVEL_2, not a consulter and consult status HAS, and
     * takes the name and mobile from the signup.
     */
    private TxConsultUser getTxConsultUser(OrgSignupInfo signupInfo,Long studentId) {
    	Long userId = signupInfo.getUserId();
    	Long orgId = signupInfo.getOrgId();
    	
    	TxConsultUser txConsultUser = new TxConsultUser();
		txConsultUser.setUserId(userId);
		txConsultUser.setOrgId(orgId);
		txConsultUser.setStudentId(studentId);
		txConsultUser.setName(signupInfo.getStudentName());
		txConsultUser.setConsultSource(MessageSource.APPOINTMENT.getValue());
		txConsultUser.setIntensionLevel(IntentionLevel.LEVEL_2.getValue());
		txConsultUser.setIsConsulter(ConsulterStatus.NOT.getValue());
		txConsultUser.setConsultStatus(ConsultUserStatus.HAS.getValue());
		txConsultUser.setMobile(signupInfo.getMobile());
		
		return txConsultUser;
    }


    /**
     * Counts org-course purchases past syncId into this month's rows, keyed by org and user. A
     * missing row is created as BAOMING with source APPOINTMENT and count 1. An existing row gains
     * one per purchase, with no daily limit, and keeps its status.
     */
    private void syncPurchase3810Info(TxMsgSyncTimestamp syncInfo) {
        List<CoursePurchase> coursePurchases = coursePurchaseDao.getCousePurchaseListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100, CourseType.ORG_COURSE.getCode(), null, 1);
        log.info("save coursePurchases:{} success", coursePurchases.size());

        if (CollectionUtils.isNotEmpty(coursePurchases)) {
            for (CoursePurchase coursePurchase : coursePurchases) {
                Date startDate = DateUtil.getFirstDate(new Date());
                Date endDate = DateUtil.getNextMonthFirstDate(new Date());
                TxConsultUserStatMonth txConsultUserStatMonth = txConsultUserStatMonthDao.getTxConsultStatByQuery(coursePurchase.getOrgId(), 0L, coursePurchase.getUserId(), 0, startDate, endDate);
                if (coursePurchase.getId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(coursePurchase.getId());
                }

                List<TxConsultUser> txConsultUserList = txConsultUserDao.lookByUserId(coursePurchase.getOrgId(), coursePurchase.getUserId());
                long consultUserId = 0L;
                if( null != txConsultUserList && txConsultUserList.size() > 0) {
                    consultUserId = txConsultUserList.get(0).getId();
                }
                if (txConsultUserStatMonth == null) {
                    txConsultStatMonthService.saveStat(coursePurchase.getOrgId(), consultUserId, coursePurchase.getUserId(), EncrollmentTypeEnum.BAOMING.getValue(), MessageSource.APPOINTMENT.getValue(), 1);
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
     * Returns the stored cursor for a type, or a fresh unsaved one with syncId 0 and syncTime now.
     * The fresh values are what that type's handler queries receive on its first run; syncTask
     * persists the cursor afterwards.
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

    /**
     * Prefers the consult user's linked studentId when it is positive, otherwise looks the student
     * up by org and user id. A null result means no student to the callers.
     */
    private OrgStudent getOrgStudentByConsultUser(TxConsultUser consultUser) {
        Long userId = consultUser.getUserId();
        Long orgId = consultUser.getOrgId();
        Long studentId = consultUser.getStudentId();
        OrgStudent orgStudent = null;
        if (studentId != null && studentId > 0) {
            orgStudent = orgStudentDao.getById(studentId);
        } else {
            orgStudent = orgStudentDao.getStudentByUserId(orgId, userId);
        }

        return orgStudent;
    }

    private void insertTXConsultUserStatMonth(TxConsultUser consultUser, int status) {
        log.info("@@@@@@@@ A ");
        if (ConsulterStatus.IS.getValue() == consultUser.getIsConsulter()) {
            log.info("@@@@@@@@ B1 ");
            txConsultStatMonthService.saveStat(consultUser.getOrgId(),
               consultUser.getId(), consultUser.getUserId(), status, consultUser.getConsultSource(),1);
            log.info("@@@@@@@@ B2 ");
        } else {
            log.info("@@@@@@@@ C1 ");
            txConsultStatMonthService.saveStat(consultUser.getOrgId(),
               consultUser.getId(), consultUser.getUserId(), status, consultUser.getConsultSource(),0);
            log.info("@@@@@@@@ 1 ");
        }    
    }

    /**
     * Derives a monthly status from an incoming one. With no student, a consulter reminded after
     * startDate becomes GOUTONG. A consulter at intention LEVEL_2 or LEVEL_3 becomes YIXIANG,
     * which wins because it is checked second. Non-consulters keep the incoming status. With a
     * student, any status except BAOMING becomes WULEIXING. Example: a consulter with no student,
     * at level 3, reminded after startDate, ends as YIXIANG.
     */
    private Integer getStatusByConsultUser(Integer status, TxConsultUser consultUser, OrgStudent orgStudent, Date startDate) {
        Date lastRemindTime = consultUser.getLastRemindTime();
        if (GenericsUtils.isNullOrEmpty(orgStudent)) {
            if (ConsulterStatus.IS.getValue() == consultUser.getIsConsulter()) {
                if (lastRemindTime != null && lastRemindTime.after(startDate)) {
                    status = EncrollmentTypeEnum.GOUTONG.getValue();
                }
                List<Integer> intentionLevelZGs = Arrays.asList(IntentionLevel.LEVEL_2.getValue(), IntentionLevel.LEVEL_3.getValue());
                if (intentionLevelZGs.contains(consultUser.getIntensionLevel())) {
                    status = EncrollmentTypeEnum.YIXIANG.getValue();
                }
            }
        } else {
            // BAOMING is kept, so a student who has already signed up this month is not reset by
            // consult-user changes.
            if (status != EncrollmentTypeEnum.BAOMING.getValue()) {
                status = EncrollmentTypeEnum.WULEIXING.getValue();
            }
        }
        return status;
    }

}
