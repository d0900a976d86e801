package com.ixtavan.tianxiao.biz.consult.user.service.impl;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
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
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves consult users (consulters) between the public pool and accounts' private holds, and keeps
 * their system backlogs in step. Each public operation runs in one transaction that rolls back on
 * any exception.
 */
@Service
public class ConsultUserServiceImpl implements ConsultUserService {

    private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);

    @Resource
    private TxConsultUserDao consultUserDao;

    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    @Autowired
    private TxConsulterOperationLogDao txConsulterOperationLogDao;
    @Autowired
    private TXSaleClueRuleService txSaleClueRuleService;

    @Autowired
    protected ConsultMessageService consultMessageService;

    @Autowired
    private TxBacklogDao txBacklogDao;

    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public void delConsulter(Long consulterId, Long orgId) {
        Preconditions.checkArgument(orgId != null, "orgId can not be null");
        Preconditions.checkArgument(consulterId != null && consulterId > 0, "consulterId is illegal");

        TxConsultUser consultUser = consultUserDao.getOrgConsultUser(orgId, consulterId);
        log.info("delConsulter---------consulterId={},orgId={},consultUser={}", consulterId, orgId, consultUser);
        if (null != consultUser) {
            // Backlogs are detached before the consulter is soft-deleted. Because of the
            // transaction, a failure in any later step rolls both changes back together.
            delSysBacklog(orgId, consultUser);

            consultUser.setDelStatus(DeleteStatus.DELETED.getValue());
            consultUser.setUpdateTime(new Date());
            consultUserDao.update(consultUser, "delStatus", "updateTime");

            updateSolr(consultUser); //同步solr
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "咨询用户不存在或已被删除");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addSysBacklog(Long orgId, Long consulterId) {
        // A null or non-positive id makes this a no-op rather than an error.
        if (null != consulterId && consulterId > 0) {
            TxConsultUser consulter = consultUserDao.getOrgConsultUser(orgId, consulterId);
            if (null != consulter && consulter.getNextRemindTime() != null) {
                log.info("addSysBacklog-------orgId={},consulter={}", orgId, consulter);
                // A system backlog is created only when the consulter has none, so repeated calls
                // do not add duplicates.
                List<TxBacklog> list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consulter.getId(), orgId, false, "id");
                if (CollectionUtils.isEmpty(list)) {
                    TxBacklog txBacklog = new TxBacklog();
                    // The student id is set only when it is positive, so unlinked consulters leave
                    // the field unset.
                    if (null != consulter.getStudentId() && consulter.getStudentId() > 0) {
                        txBacklog.setStudentId(consulter.getStudentId());
                    }
                    txBacklog.setOrgId(orgId);
                    txBacklog.setConsultUserId(consulter.getId());
                    // A blank name falls back to a fixed placeholder label.
                    txBacklog.setContent("跟进客户: " + (StringUtils.isNotBlank(consulter.getName()) ? consulter.getName() : "在线留单学生"));
                    txBacklog.setIsSys(BizConf.TRUE);
                    txBacklog.setCascadeId(consulter.getCascadeId().intValue());
                    txBacklog.setEndTime(consulter.getNextRemindTime());
                    txBacklog.setRemindTime(consulter.getNextRemindTime());
                    txBacklog.setCreateTime(new Date());
                    txBacklog.setUpdateTime(new Date());
                    txBacklogDao.save(txBacklog, false);
                    log.info("addSysBacklog:save--------txBacklog={}", txBacklog);
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateSysBacklog(Long orgId, Long consulterId) {
        if (null != consulterId && consulterId > 0) {
            TxConsultUser consulter = consultUserDao.getOrgConsultUser(orgId, consulterId);
            log.info("updateSysBacklog------orgId={},consulter={}", orgId, consulter);
            // Only consulters that are not linked to a student keep their system backlog in sync
            // here.
            if (null != consulter && (null == consulter.getStudentId() || consulter.getStudentId() <= 0)) {
                List<TxBacklog> list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consulter.getId(), orgId, false);
                if (CollectionUtils.isNotEmpty(list)) {
                    TxBacklog txBacklog = list.get(0);
                    // Comparing millisecond values avoids a write when the remind time is
                    // unchanged.
                    if (consulter.getNextRemindTime().getTime() != txBacklog.getEndTime().getTime()) {
                        txBacklog.setEndTime(consulter.getNextRemindTime());
                        txBacklog.setRemindTime(consulter.getNextRemindTime());
                        txBacklog.setUpdateTime(new Date());
                        txBacklogDao.update(txBacklog, "endTime", "remindTime", "updateTime");
                    }
                } else {
                    // There is no backlog yet, so one is created. addSysBacklog reloads the
                    // consulter and still requires a next remind time. Called on this, it runs
                    // inside the current transaction.
                    addSysBacklog(orgId, consulter.getId());
                }

            }
        }
    }

    /**
     * Backlogs of a consulter linked to a student are found by student id. Only those pointing at
     * this consulter are unlinked, by setting consultUserId to 0, and they stay alive. Without a
     * student link, every backlog of the consulter is unlinked and soft-deleted as well.
     */
    private void delSysBacklog(Long orgId, TxConsultUser consultUser) {
        log.info("delSysBacklog-------orgId={}, consultUser={}", orgId, consultUser);
        List<TxBacklog> list = null;
        if (null != consultUser.getStudentId() && consultUser.getStudentId() > 0) {
            list = txBacklogDao.getBacklogByStudentIdAndOrgId(consultUser.getStudentId(),
                    consultUser.getOrgId(), null);
            if (CollectionUtils.isNotEmpty(list)) {
                for (TxBacklog txBacklog : list) {
                    // The ids are compared as primitive longs. Comparing two Long objects with ==
                    // tests identity and fails for values outside the small boxed cache.
                    if (null != txBacklog && txBacklog.getConsultUserId().longValue() == consultUser.getId().longValue()) {
                        txBacklog.setConsultUserId(0L);
                        txBacklog.setUpdateTime(new Date());
                        txBacklogDao.update(txBacklog, false);
                    }
                }
            }
        } else {
            list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consultUser.getId(),
                    consultUser.getOrgId(), null);
            if (CollectionUtils.isNotEmpty(list)) {
                for (TxBacklog txBacklog : list) {
                    if (null != txBacklog) {
                        txBacklog.setConsultUserId(0L);
                        txBacklog.setDelStatus(DeleteStatus.DELETED.getValue());
                        txBacklog.setUpdateTime(new Date());
                        txBacklogDao.update(txBacklog, false);
                    }
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public void assign(Long orgId, Long cascadeId, Long consulterId) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
        log.info("consult-assign id= ={},txconsultuser={}", consulterId, txConsultUser);
        if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        if (!Flag.getBoolean(txConsultUser.getIsConsulter())) {
            throw new PermissionException("线索已转为学员或已失效，禁止操作。");
        }

        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }

        // A positive cascade id means an account holds the consulter. Only an unheld consulter, or
        // one already held by the target account, can be assigned.
        if (txConsultUser.getCascadeId().intValue() > 0 && !txConsultUser.getCascadeId().equals(cascadeId)) {
            throw new PermissionException(CrmErrorCode.CONSULTER_PULL_BY_OTHER);
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        // A clue-allot setting of 2 forbids manual assignment for the whole org.
        if (txSaleClueRule.getClueAllot().intValue() == 2) {
            throw new BussinessException(CrmErrorCode.CONSULTER_ASSIGN_FAIL_BY_SETTING_CLUE_ALLOT);
        }

        Date now = new Date();
        // The hold deadline is counted from now by the org's maxClueDelay, and each assignment
        // restarts it.
        txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
        txConsultUser.setCascadeId(cascadeId);//线索进入私海
        txConsultUser.setLastPullTime(now);
        txConsultUser.setUpdateTime(now);
        consultUserDao.update(txConsultUser);

        // The from and to accounts are both the target account, and the record is written after
        // the consulter update.
        TxConsulterOperationLog txlog = new TxConsulterOperationLog(consulterId, cascadeId, cascadeId, ConsulterOperation.ASSIGN);
        txConsulterOperationLogDao.save(txlog);

        //记录日志
        txStudentCommentAPIService.saveByConsultUserAssign(txConsultUser, getAccountName(orgId, cascadeId));

        updateSolr(txConsultUser);
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public TxConsultUser pull(Long orgId, Long cascadeId, Long consulterId, boolean checkRule) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
        log.info("consult-pull id= ={},txconsultuser={}", consulterId, txConsultUser);
        if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        if (!Flag.getBoolean(txConsultUser.getIsConsulter())) {
            throw new PermissionException("线索已转为学员或已失效，禁止操作。");
        }

        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }

        // A consulter held by another account cannot be pulled. Pulling one already held by the
        // caller passes and refreshes its deadline.
        if (txConsultUser.getCascadeId().intValue() != Flag.NULL.getInt() && !txConsultUser.getCascadeId().equals(cascadeId)) {
            throw new PermissionException(CrmErrorCode.CONSULTER_PULL_BY_OTHER);
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        // With checkRule false, the allot and count limits are skipped entirely.
        if (checkRule) {
            // holdNum is counted before this consulter is reassigned, so the +1 stands for the one
            // being pulled. With a maximum of 10, holding 9 passes and holding 10 is rejected.
            Integer holdNum = consultUserDao.countConsulter(orgId, cascadeId);
            TXCascadeAccount loginer = txCascadeAccountDao.getById(cascadeId);
            // 只有员工端才有配置项
            if (cascadeId != null && cascadeId > 0 && CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF
                    && txSaleClueRule.getClueAllot() != 0) {
                throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_CLUE_ALLOT);
            }

            if ((holdNum + 1) > txSaleClueRule.getMaxClueCount()) {
                String msg = "线索数已达上限(最多%s条), 无法领取";
                msg = String.format(msg, txSaleClueRule.getMaxClueCount());
                throw new BussinessException(CrmErrorCode.CONSULTER_PULL_FAIL_BY_SETTING_MAX_CLUE_COUNT, msg);
            }
        }

        Date now = new Date();
        txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
        txConsultUser.setCascadeId(cascadeId);
        txConsultUser.setLastPullTime(now);
        // Unlike assign, pulling also resets the last remind time.
        txConsultUser.setLastRemindTime(now);
        txConsultUser.setUpdateTime(now);
        consultUserDao.update(txConsultUser);

        TxConsulterOperationLog colog = new TxConsulterOperationLog(consulterId, cascadeId, cascadeId, ConsulterOperation.PULL);
        txConsulterOperationLogDao.save(colog);
        //记录日志
        txStudentCommentAPIService.saveByConsultUserPull(txConsultUser, getAccountName(orgId, cascadeId));

        updateSolr(txConsultUser);
        return txConsultUser;
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public List<TxConsultUser> batchPull(Long orgId, Long cascadeId, Collection<Long> consulterIds, boolean checkRule, Integer confirm) {

        // Ids with no matching row are simply absent from the result. The exception is only raised
        // when none of them match.
        List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds);
        if (txConsultUsers == null || txConsultUsers.isEmpty()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }

        Set<Long> delIds = new HashSet<>();
        Set<Long> toStudentIds = new HashSet<>();
        Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
        while (iterator.hasNext()) {
            TxConsultUser consultUser = iterator.next();
            // A single consulter from another org aborts the whole batch before anything is
            // written.
            if (!consultUser.getOrgId().equals(orgId)) { // 机构id不匹配，抛错
                throw new PermissionException("线索机构 id不匹配");
            }

            // Deleted or converted consulters are dropped from the batch instead of failing it.
            // The batch only fails when nothing is left to pull.
            if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
                delIds.add(consultUser.getId());
                iterator.remove(); //已经删除的去除
                continue;
            }

            if (!Flag.getBoolean(consultUser.getIsConsulter())) {
                toStudentIds.add(consultUser.getId());
                iterator.remove();
            }

        }

        // 上面已经处理，只剩下已经确认权限的
        if (txConsultUsers.isEmpty()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        if (checkRule) {
            Integer holdNum = consultUserDao.countConsulter(orgId, cascadeId);
            TXCascadeAccount loginer = txCascadeAccountDao.getById(cascadeId);
            // 只有员工端才有配置项
            if (cascadeId != null && cascadeId > 0 && CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF
                    && txSaleClueRule.getClueAllot() != 0) {
                throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_CLUE_ALLOT);
            }

            // The limit covers every consulter still in the batch, and the whole batch fails
            // together. Holding 8 with 3 left to pull against a maximum of 10 gives 11 > 10, so
            // none are pulled.
            if ((holdNum + txConsultUsers.size()) > txSaleClueRule.getMaxClueCount()) {
                String msg = "线索数已达上限(最多%s条), 无法领取";
                msg = String.format(msg, txSaleClueRule.getMaxClueCount());
                throw new BussinessException(CrmErrorCode.CONSULTER_PULL_FAIL_BY_SETTING_MAX_CLUE_COUNT, msg);
            }
        }

        Date now = new Date();
        for (TxConsultUser txConsultUser : txConsultUsers) {
            txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
            txConsultUser.setCascadeId(cascadeId);
            txConsultUser.setLastPullTime(now);
            txConsultUser.setLastRemindTime(now);
            txConsultUser.setUpdateTime(now);
            consultUserDao.update(txConsultUser);

            TxConsulterOperationLog colog = new TxConsulterOperationLog(txConsultUser.getId(), cascadeId, cascadeId, ConsulterOperation.PULL);
            txConsulterOperationLogDao.save(colog);
            //记录日志
            txStudentCommentAPIService.saveByConsultUserPull(txConsultUser, getAccountName(orgId, cascadeId));
        }

        return txConsultUsers;
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public void push(Long orgId, Long cascadeId, Long consulterId) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
        if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        // Push requires isConsulter to equal the TRUE flag exactly and the org to match. Either
        // failure throws without an error code.
        if (txConsultUser.getIsConsulter() != Flag.TRUE.getInt() || !txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException();
        }

        // A consulter nobody holds has nothing to push back.
        if (txConsultUser.getCascadeId().intValue() == Flag.NULL.getInt()) {
            throw new PermissionException();
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        // When the org's returnClue setting is TRUE, manual return to the public pool is
        // forbidden.
        if (txSaleClueRule.getReturnClue() == Flag.TRUE.getInt()) {
            throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_RETURN_CLUE);
        }

        Date now = new Date();
        // Setting the cascade id to the NULL flag puts the consulter back in the public pool,
        // where pull and assign accept it from any account.
        txConsultUser.setCascadeId(Flag.NULL.getLong());
        txConsultUser.setLastPushTime(now);
        txConsultUser.setUpdateTime(now);
        consultUserDao.update(txConsultUser);

        String content = NoticeType.getTips(txConsultUser.getName());
        NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
                ActionUtil.getClueDetailAction(txConsultUser.getId()), content);
        notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
        notice.setPushTitle("线索待领");
        // The org is notified only after the record is updated, so a rollback of the update also
        // prevents the notice.
        consultMessageService.sendNotice(txConsultUser.getOrgId(), -1, notice);

        // This local variable shadows the class logger for the rest of the method.
        TxConsulterOperationLog log = new TxConsulterOperationLog(consulterId, cascadeId, Flag.NULL.getLong(), ConsulterOperation.PUSH_MANUAL);
        txConsulterOperationLogDao.save(log);

        //记录日志
        txStudentCommentAPIService.saveByConsultUserPush(txConsultUser, getAccountName(orgId, cascadeId));

        updateSolr(txConsultUser);

    }

}
