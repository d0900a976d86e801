/*
 * Turns new consult messages and consult users into per-day source statistic rows, one row per
 * organization, consult user, source type and day. Each flow keeps a stored cursor (last id and a
 * time) keyed by its sync type, which is read at the start and saved after every run that is not
 * skipped. A public entry point loads the cursor, hands it to the matching flow to read the next
 * batch and advance it in place, then persists it. Non-blocking flags make a run that overlaps a
 * running one of the same flag skip instead of wait.
 */
package com.ixtavan.tianxiao.biz.dashboard.sync.impl;

import com.ixtavan.tianxiao.biz.dashboard.sync.SyncSourceService;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.dao.TxUserSourceStatisticDayDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.sync.po.TxUserSourceStatisticDay;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SyncSourceServiceImpl implements SyncSourceService {
	private static final Logger log = LoggerFactory.getLogger(SyncSourceServiceImpl.class);

	/**
	 * Busy flag for the message-source flow, also taken by syncConsultSource whatever sync type it
	 * is given.
	 */
	private AtomicBoolean msgSourceDayFlag = new AtomicBoolean(false);
	/**
	 * Busy flag for the consult-user flow, so the two flows in sync() can run without blocking
	 * each other.
	 */
	private AtomicBoolean consultUserSourceDayFlag = new AtomicBoolean(false);

	@Autowired
	private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
	@Autowired
	private TxUserSourceStatisticDayDao txUserSourceStatisticDayDao;
	@Autowired
	private TxConsultUserDao txConsultUserDao;
	@Autowired
	private MessageDao messageDao;
	@Autowired
	private OrgStudentDao orgStudentDao;

	//参数由外部传入
	@Transactional
	@Override
	public void syncConsultSource(Long sysConsultMessageMaxId, MsgSyncType syncType) {
		TxMsgSyncTimestamp syncInfo = getSyncInfo(syncType);
		// A missing cursor reads as id 0, so any positive max id starts a run.
		if(syncInfo.getSyncId() < sysConsultMessageMaxId) {
			syncTask(syncType, msgSourceDayFlag);
		}
	}

	//事务完整task
	@Override
	@Transactional
	public void sync() {
		// Message sources run first, then consult users; each keeps its own cursor and flag.
		syncTask(MsgSyncType.USER_SOURCE, msgSourceDayFlag);
		syncTask(MsgSyncType.CLUE_SOURCE, consultUserSourceDayFlag);
	}
	
	//只处理单个线程，目前同步没有做并行处理
	private void syncTask(MsgSyncType syncType, AtomicBoolean flag){
		// The cursor is loaded before the flag check, so it is saved below even when the run
		// fails, but not when it is skipped.
		TxMsgSyncTimestamp syncInfo = getSyncInfo(syncType);
		// compareAndSet lets only one caller take the flag; a caller that loses returns at once
		// without saving the cursor.
		if (!flag.compareAndSet(false, true)) {
			log.warn("has not finish,skip");
			return;
		}
		try {
			log.info("sync consult stat info :{}", syncInfo);
			switch (syncType) {
				case CLUE_SOURCE:
					syncClueSource(syncInfo);
					break;
				case USER_SOURCE:
					syncUserSource(syncInfo);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("sync task error :{}", e);
		} finally {
			// Clears the flag this call set, even after an exception, so the next call is not
			// skipped forever.
			flag.set(false);
		}
		// The flows advance syncId on the same object before handling each row, so after a failure
		// the stored id already includes the row that failed.
		log.info("save sync info:{}", syncInfo);
		txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
	}
	
	private TxMsgSyncTimestamp getSyncInfo(MsgSyncType syncType){
		TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(syncType.getSyncType());
		// The default cursor is only in memory here; it is first stored when syncTask saves it.
		if (syncInfo == null) {
			syncInfo = new TxMsgSyncTimestamp();
			syncInfo.setSyncId(0L);
			syncInfo.setSyncTime(new Date());
			syncInfo.setSyncType(syncType.getSyncType());
		}
		return syncInfo;
	}
	
	private void syncUserSource(TxMsgSyncTimestamp syncInfo) {
		List<ConsultMessage> consultMessages = messageDao.getConsultMessageListByMinId(syncInfo.getSyncId(),
				syncInfo.getSyncTime(), 100, "senderId", "receiverId", "receiverRole", "consultType","createTime");
		log.info("[SysConsultMessage] save consultMessages:{} success", consultMessages.size());
		if (CollectionUtils.isNotEmpty(consultMessages)) {
			// Sender ids are collected first so all consult users are fetched in a single map
			// lookup instead of one query per message.
			List<Long> consultIds = new ArrayList<>();
			for (ConsultMessage consultMessage : consultMessages) {
				consultIds.add(consultMessage.getSenderId());
			}
			Map<Long, TxConsultUser> consultUserMap = txConsultUserDao.getConsultUserByIds(null, consultIds, null);
			for (ConsultMessage consultMessage : consultMessages) {
				// The cursor moves to the highest id seen, even for messages whose sender has no
				// consult user and is skipped below.
				if (consultMessage.getId() > syncInfo.getSyncId()) {
					syncInfo.setSyncId(consultMessage.getId());
				}
				TxConsultUser txConsultUser = consultUserMap.get(consultMessage.getSenderId());
				if (txConsultUser == null) {
					continue;
				}
				// The start and end of the message's creation day bound the lookup, so any time on
				// that day hits the same row.
				TxUserSourceStatisticDay txUserSourceStatisticDay = txUserSourceStatisticDayDao
						.getTxUserSourceStatisticDay(txConsultUser.getOrgId(), txConsultUser.getId(),
								consultMessage.getConsultType(), DateUtil.getStartOfDay(consultMessage.getCreateTime()),
								DateUtil.getEndOfDay(consultMessage.getCreateTime()));

				log.info("[SysConsultMessageSource] txUserSourceStatisticDay param:{}, consultMessage.getId", txUserSourceStatisticDay,
						consultMessage.getId());

				if (txUserSourceStatisticDay == null) {
					txUserSourceStatisticDay = buildTxUserSourceStatisticDayInstance(txConsultUser.getOrgId(),
							txConsultUser.getId(), consultMessage.getConsultType(), consultMessage.getCreateTime(), 1);
					txUserSourceStatisticDayDao.save(txUserSourceStatisticDay);
				} else {
					log.info("[SysConsultMessage] update souceStatistic txConsultSourceStatisticMonth param:{}",
							txUserSourceStatisticDay);
					// WeChat and online IM messages count once per day: the first creates the row
					// with 1 and later ones leave it unchanged. For example, three same-day
					// messages of another type from one user end at 3, while three WeChat ones end
					// at 1.
					if (consultMessage.getConsultType() == MessageSource.WECHAT.getValue()
							|| consultMessage.getConsultType() == MessageSource.ONLINE_IM.getValue()) {
						continue;
					}
					// Other source types add one per message to the existing day row.
					txUserSourceStatisticDay.setNumber(txUserSourceStatisticDay.getNumber() + 1);
					txUserSourceStatisticDay.setUpdateTime(new Date());
					txUserSourceStatisticDayDao.update(txUserSourceStatisticDay);
					log.info("[SysConsultMessage] update souceStatistic param:{}", txUserSourceStatisticDay);
				}
			}
		}
	}

	private void syncClueSource(TxMsgSyncTimestamp syncInfo) {
		List<TxConsultUser> consultUsers = txConsultUserDao.getOrgConsultUserListByMinId(syncInfo.getSyncId(),
				syncInfo.getSyncTime(), 100);
		log.info("[SysnConsultUser] save consultUser size:{} success", consultUsers.size());

		if (CollectionUtils.isNotEmpty(consultUsers)) {
			for (TxConsultUser consultUser : consultUsers) {
				// As with messages, the cursor advances before the consulter check, so skipped
				// users are not read again.
				if (consultUser.getId() > syncInfo.getSyncId()) {
					syncInfo.setSyncId(consultUser.getId());
				}
				// Users marked as not consulters add no statistic row.
				if (consultUser.getIsConsulter() == ConsulterStatus.NOT.getValue()) {
					continue;
				}
				TxUserSourceStatisticDay txUserSourceStatisticDay = txUserSourceStatisticDayDao
						.getTxUserSourceStatisticDay(consultUser.getOrgId(), consultUser.getId(),
								consultUser.getConsultSource(), DateUtil.getStartOfDay(consultUser.getCreateTime()),
								DateUtil.getEndOfDay(consultUser.getCreateTime()));

				log.info("[SysConsultUserSource] txUserSourceStatisticDay param:{}, consultUserId:{}", txUserSourceStatisticDay, consultUser.getId());
				// Only a missing row is created, with number 1; an existing row for that user,
				// source and day is never incremented here.
				if (txUserSourceStatisticDay == null) {
					txUserSourceStatisticDay = buildTxUserSourceStatisticDayInstance(consultUser.getOrgId(),
							consultUser.getId(), consultUser.getConsultSource(), consultUser.getCreateTime(), 1);
					txUserSourceStatisticDayDao.save(txUserSourceStatisticDay);
				}
			}
		}
	}

	/**
	 * 新建
	 */
	private TxUserSourceStatisticDay buildTxUserSourceStatisticDayInstance(Long orgId, Long consultUserId,
			Integer sourceType, Date visitDate, Integer number) {
		// visitDate keeps the full creation time, not the start of the day; lookups still match it
		// through the day range.
		TxUserSourceStatisticDay userSource = new TxUserSourceStatisticDay();
		userSource.setOrgId(orgId);
		userSource.setConsultUserId(consultUserId);
		userSource.setSourceType(sourceType);
		userSource.setVisitDate(visitDate);
		userSource.setNumber(number);
		return userSource;
	}
	
	private boolean checkIsStudent(TxConsultUser consultUser) {
		boolean isStudent = false;
		Long userId = consultUser.getUserId();
		Long orgId = consultUser.getOrgId();
		Long studentId = consultUser.getStudentId();
		OrgStudent orgStudent = null;
		// A positive student id is looked up directly; otherwise the student is found by
		// organization and user id.
		if (studentId != null && studentId > 0) {
			orgStudent = orgStudentDao.getById(studentId);
		} else {
			orgStudent = orgStudentDao.getStudentByUserId(orgId, userId);
		}
		// A found record counts as a student only while its delete status is NORMAL.
		if (orgStudent != null && orgStudent.getDelStatus() == DeleteStatus.NORMAL.getValue()) {
			isStudent = true;
		}
		return isStudent;
	}
}
