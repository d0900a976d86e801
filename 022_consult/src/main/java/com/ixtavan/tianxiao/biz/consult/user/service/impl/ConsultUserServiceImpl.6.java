package com.ixtavan.tianxiao.biz.consult.user.service.impl;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for moving sales clues between the public pool and individual accounts, and for
 * converting clues into formal student records.
 */
@Service
public class ConsultUserServiceImpl implements ConsultUserService {

	private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);

	@Resource
	private TxConsultUserDao consultUserDao;

	@Resource
	private OrgStudentDao orgStudentDao;

	@Resource
	private UserDao userDao;

	@Autowired
	protected ConsultMessageService consultMessageService;

	@Autowired
	private TxBacklogDao txBacklogDao;

	@Autowired
	private TXCascadeAccountDao txCascadeAccountDao;

	@Autowired
	private TxConsulterOperationLogDao txConsulterOperationLogDao;

	@Autowired
	private TXSaleClueRuleService txSaleClueRuleService;

	@Autowired
	private CustomFieldValueService customFieldValueService;

	@Autowired
	private TXStudentCommentAPIService txStudentCommentAPIService;

	@Autowired
	private AccountApiService accountApiService;

	@Override
	public void batchPush(Long orgId, Long cascadeId, Collection<Long> consulterIds, Integer confirm) {
		// Pushing is refused for the whole org when its sale clue rule has returnClue set to true,
		// before any clue is read.
		TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());

		if (txSaleClueRule.getReturnClue().intValue() == Flag.TRUE.getInt()) {
			// 拒绝推送公海
			throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_RETURN_CLUE);
		}

		List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds);
		// An empty lookup means none of the ids exist, reported as deleted.
		if (txConsultUsers == null || txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		// Skipped clues are sorted into these sets by reason and dropped from the working list, so
		// only pushable clues reach the update loop.
		Set<Long> delIds = new HashSet<Long>();
		Set<Long> toStudentIds = new HashSet<Long>();
		Set<Long> unPulledIds = new HashSet<Long>();
		Iterator<TxConsultUser> iterator = txConsultUsers.iterator();

		while (iterator.hasNext()) {
			TxConsultUser consultUser = iterator.next();
			// A clue from another org fails the whole batch instead of being skipped.
			if (consultUser.getOrgId().equals(orgId) == false) {
				throw new PermissionException("线索机构 id不匹配");
			}
			if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
				// 已逻辑删除
				delIds.add(consultUser.getId());
				iterator.remove();
			} else if (Flag.getBoolean(consultUser.getIsConsulter()) == false) {
				// 已转化为正式学员
				toStudentIds.add(consultUser.getId());
				iterator.remove();
			} else if (consultUser.getCascadeId().intValue() == Flag.NULL.getInt()
					|| consultUser.getCascadeId().equals(cascadeId) == false) {
				unPulledIds.add(consultUser.getId());
				iterator.remove();
			}
		}

		// The batch fails only when every clue was skipped; otherwise the remaining ones are
		// pushed without reporting the skipped ids.
		if (txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Date now = new Date();
		Iterator<TxConsultUser> it = txConsultUsers.iterator();
		while (it.hasNext()) {
			TxConsultUser txConsultUser = it.next();

			// Resetting cascadeId to Flag.NULL is what releases the clue to the pool, the same
			// state the holder check above treats as unowned.
			txConsultUser.setCascadeId(Flag.NULL.getLong());
			txConsultUser.setLastPushTime(now);
			txConsultUser.setUpdateTime(now);
			consultUserDao.update(txConsultUser);

			String content = NoticeType.getTips(txConsultUser.getName());
			NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
					ActionUtil.getClueDetailAction(txConsultUser.getId()), content);
			notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
			notice.setPushTitle("线索待领");
			// Announced with -1 as the receiver instead of one account, since a pooled clue has no
			// holder.
			consultMessageService.sendNotice(txConsultUser.getOrgId(), -1, notice);

			// The log records the previous holder as from and Flag.NULL as to.
			TxConsulterOperationLog log = new TxConsulterOperationLog(txConsultUser.getId(), cascadeId,
					Flag.NULL.getLong(), ConsulterOperation.PUSH_MANUAL);
			txConsulterOperationLogDao.save(log);
			txStudentCommentAPIService.saveByConsultUserPush(txConsultUser, getAccountName(orgId, cascadeId));

		}

	}

	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public void passto(Long orgId, Long cascadeIdFrom, Long cascadeIdTo, Long consulterId) {
		TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
		if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}
		// Only live clues (isConsulter equal to Flag.TRUE) of the same org can be passed on.
		if (txConsultUser.getIsConsulter() != Flag.TRUE.getInt() || !txConsultUser.getOrgId().equals(orgId)) {
			throw new PermissionException();
		}
		// A target of 0 needs no account lookup; any other target must be an account of this org.
		if (cascadeIdTo.intValue() == 0) {
			if (orgId.intValue() != txConsultUser.getOrgId().intValue()) {
				throw new PermissionException();
			}
		} else {
			TXCascadeAccount cascadeTo = txCascadeAccountDao.getById(cascadeIdTo);
			// The account's orgId is compared as an Integer against orgId.intValue(), because
			// equals between Integer and Long is always false.
			if (cascadeTo == null || !cascadeTo.getOrgId().equals(orgId.intValue())) {
				throw new PermissionException();
			}
		}

		TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());

		Date now = new Date();
		// The new holder's deadline is counted from now using the org's maxClueDelay.
		txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
		txConsultUser.setCascadeId(cascadeIdTo);
		txConsultUser.setLastPullTime(now);
		txConsultUser.setLastRemindTime(now);
		txConsultUser.setUpdateTime(now);
		consultUserDao.update(txConsultUser);

		TxConsulterOperationLog operationLog = new TxConsulterOperationLog(consulterId, cascadeIdFrom, cascadeIdTo,
				ConsulterOperation.PASSTO);
		txConsulterOperationLogDao.save(operationLog);
		txStudentCommentAPIService.saveByConsultUserPassTo(txConsultUser, getAccountName(orgId, cascadeIdFrom),
				getAccountName(orgId, cascadeIdTo));

		log.info("[Notice] Pass to notice");
		Map<String, Object> param = new HashMap<>();
		param.put("clue_id", txConsultUser.getId());
		NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.RECEIVE_CLUE,
				ActionUtil.getAction("action_to_crm_clue_detail", param));
		// By now getCascadeId() already returns cascadeIdTo, so the name and the receiver below
		// are those of the new holder; reading them before the update above would target the old
		// holder.
		String senderName = accountApiService.getAccountName(orgId, txConsultUser.getCascadeId());
		notice.setTip(PushTipFactory.getClueTransferTip(senderName, txConsultUser.getName(), txConsultUser.getMobile()));
		notice.setPushTitle("线索分配");
		consultMessageService.sendNotice(orgId, txConsultUser.getCascadeId().intValue(), notice);
		updateSolr(txConsultUser);
	}

	@Override
	public void batchPassto(Long orgId, Long cascadeIdFrom, Long cascadeIdTo, Collection<Long> consulterIds,
			Integer confirm) {
		List<TxConsultUser> txConsultUsers = this.consultUserDao.getByIds(consulterIds);
		if (txConsultUsers == null || txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Set<Long> delIds = new HashSet<Long>();
		Set<Long> toStudentIds = new HashSet<Long>();
		// Unlike batchPush, the current holder is not checked; deleted and converted clues are
		// skipped, and everything else in the org is reassigned.
		Iterator<TxConsultUser> iterator = txConsultUsers.iterator();

		while (iterator.hasNext()) {
			TxConsultUser consultUser = iterator.next();
			if (consultUser.getOrgId().equals(orgId) == false) {
				throw new PermissionException("线索机构 id不匹配");
			}
			if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
				// 已逻辑删除
				delIds.add(consultUser.getId());
				iterator.remove();
			} else if (Flag.getBoolean(consultUser.getIsConsulter()) == false) {
				// 已转化为正式学员
				toStudentIds.add(consultUser.getId());
				iterator.remove();
			} else {

				// The target account check runs once per remaining clue with the same result each
				// time.
				if (cascadeIdTo.intValue() == 0) {
					if (orgId.intValue() != consultUser.getOrgId().intValue()) {
						throw new PermissionException();
					}
				} else {
					TXCascadeAccount cascadeTo = txCascadeAccountDao.getById(cascadeIdTo);
					if (cascadeTo == null || !cascadeTo.getOrgId().equals(orgId.intValue())) {
						throw new PermissionException();
					}
				}
			}
		}

		// Fails only when every clue was skipped.
		if (txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());

		Date now = new Date();
		Iterator<TxConsultUser> it = txConsultUsers.iterator();
		while (it.hasNext()) {
			TxConsultUser txConsultUser = it.next();
			txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
			txConsultUser.setCascadeId(cascadeIdTo);
			txConsultUser.setLastPullTime(now);
			txConsultUser.setLastRemindTime(now);
			txConsultUser.setUpdateTime(now);
			consultUserDao.update(txConsultUser);

			TxConsulterOperationLog operationLog = new TxConsulterOperationLog(txConsultUser.getId(), cascadeIdFrom,
					cascadeIdTo, ConsulterOperation.PASSTO);
			txConsulterOperationLogDao.save(operationLog);
			txStudentCommentAPIService.saveByConsultUserPassTo(txConsultUser, getAccountName(orgId, cascadeIdFrom),
					getAccountName(orgId, cascadeIdTo));

		}
		// send notice
		log.info("[Notice] Pass to notice");
		// One summary notice is sent for the whole batch after the loop, with the count of clues
		// actually reassigned; skipped clues are not counted.
		Map<String, Object> param = new HashMap<>();
		param.put("clue_category", 1);
		String accountName = accountApiService.getAccountName(orgId, cascadeIdFrom);
		NoticeMsgContent content = NoticeMsgContent.createNoticeContent(NoticeType.BATCH_RECEIVE_CLUE,
				ActionUtil.getAction("action_to_crm_clue_list", param));
		content.setTip(PushTipFactory.getBatchPassToTip(accountName, txConsultUsers.size()));
		content.setPushTitle("线索分配");
		content.setText(String.format(NoticeType.BATCH_RECEIVE_CLUE.getContent(), txConsultUsers.size()));
		consultMessageService.sendNotice(TianxiaoPCContext.getOrgId().longValue(), -1, content);

	}

	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public Long convertToStudent(Long orgId, Long cascadeId, Long consulterId, Integer confirm) {
		log.info("--------orgId:{}, cascadeId:{}, confirm:{}, consulterId:{}", orgId, cascadeId, confirm, consulterId);

		TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
		if (txConsultUser.getOrgId().equals(orgId) == false) {
			throw new PermissionException("线索机构 id不匹配");
		}
		if (txConsultUser.getStudentId() != null && txConsultUser.getStudentId() > 0) {
			throw new PermissionException("该线索已对应正式学员记录");
		}
		// Negative isConsulter values are rejected; zero and positive values pass.
		if (txConsultUser.getIsConsulter() < 0) {
			throw new PermissionException("指定对象不是线索");
		}
		// Mobile and name are required before a student record can be created.
		if (StringUtils.isBlank(txConsultUser.getMobile())) {
			throw new ParameterException("线索的手机号为空,不可转成学员");
		}
		if (StringUtils.isBlank(txConsultUser.getName())) {
			throw new ParameterException("线索的名称为空,不可转成学员");
		}

		Long studentId = null;

		OrgStudentAddresponseDto orgStudentAddresponseDto = saveStudent(txConsultUser, confirm, orgId, cascadeId);

		// A null response or a non-positive studentId leaves the clue unchanged and returns null,
		// though updateSolr still runs.
		if (orgStudentAddresponseDto != null && orgStudentAddresponseDto.getStudentId() > 0) {
			studentId = orgStudentAddresponseDto.getStudentId();
			OrgStudent student = orgStudentDao.getById(studentId);
			// The user id and number are copied only from a student of the same org that is not
			// deleted and has a positive userId.
			if (student != null && student.getOrgId().longValue() == orgId.longValue()
					&& student.getDelStatus() == DeleteStatus.NORMAL.getValue() && student.getUserId() != null
					&& student.getUserId() > 0) {
				User user = userDao.getById(student.getUserId());
				txConsultUser.setUserId(user.getId());
				txConsultUser.setUserNumber(user.getNumber());
			}

			txConsultUser.setStudentId(studentId);
			consultUserDao.update(txConsultUser, "studentId");

			// 更新拓展字段的studentId
			customFieldValueService.updateStudentId(orgId, txConsultUser.getId(), studentId);

			// Pending backlog entries are moved from the clue to the new student.
			txBacklogDao.consultConvertToStu(consulterId, studentId);
		}
		updateSolr(txConsultUser);
		return studentId;
	}

	@Override
	public List<Long> batchConvertToStudent(Long orgId, Long cascadeId, Collection<Long> consulterIds, Integer confirm) {
		List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds);
		if (txConsultUsers == null || txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Set<Long> delIds = new HashSet<Long>();
		Set<Long> toStudentIds = new HashSet<Long>();
		Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
		while (iterator.hasNext()) {
			TxConsultUser txConsultUser = iterator.next();
			if (txConsultUser.getOrgId().equals(orgId) == false) {
				throw new PermissionException("线索机构 id不匹配");
			}

			// A blank mobile or name fails the whole batch, checked before the delete status, so
			// even a clue that would be skipped can cause it.
			if (StringUtils.isBlank(txConsultUser.getMobile())) {
				throw new ParameterException("线索的手机号为空,不可转成学员");
			}
			if (StringUtils.isBlank(txConsultUser.getName())) {
				throw new ParameterException("线索的名称为空,不可转成学员");
			}
			if (txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
				// 已逻辑删除
				delIds.add(txConsultUser.getId());
				iterator.remove();
			} else if (txConsultUser.getStudentId() != null && txConsultUser.getStudentId() > 0) {
				// 已转化为正式学员
				toStudentIds.add(txConsultUser.getId());
				iterator.remove();
			}
		}

		if (txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		List<Long> studentIds = new ArrayList<>();
		Iterator<TxConsultUser> it = txConsultUsers.iterator();
		while (it.hasNext()) {
			TxConsultUser txConsultUser = it.next();
			Long studentId = null;

			OrgStudentAddresponseDto orgStudentAddresponseDto = saveStudent(txConsultUser, confirm, orgId, cascadeId);

			// A clue whose save yields no positive studentId is left as is and adds nothing to the
			// result.
			if (orgStudentAddresponseDto != null && orgStudentAddresponseDto.getStudentId() > 0) {
				studentId = orgStudentAddresponseDto.getStudentId();
				studentIds.add(studentId);
				OrgStudent student = orgStudentDao.getById(studentId);
				if (student != null && student.getOrgId().longValue() == orgId.longValue()
						&& student.getDelStatus() == DeleteStatus.NORMAL.getValue() && student.getUserId() != null
						&& student.getUserId() > 0) {
					User user = userDao.getById(student.getUserId());
					txConsultUser.setUserId(user.getId());
					txConsultUser.setUserNumber(user.getNumber());
				}

				txConsultUser.setStudentId(studentId);
				consultUserDao.update(txConsultUser, "studentId");

				// 更新拓展字段的studentId
				customFieldValueService.updateStudentId(orgId, txConsultUser.getId(), studentId);
				txBacklogDao.consultConvertToStu(txConsultUser.getId(), studentId);
			}
		}
		// Holds only the ids of newly created students, so it can be shorter than consulterIds and
		// is not aligned with it by position.
		return studentIds;
	}

}
