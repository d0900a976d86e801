/*
 * Serves an org's staff (cascade) accounts joined to their credentials, and adds a principal entry
 * built from the org's OrgInfo where a list or lookup needs one. Most readers fetch the org's
 * accounts from the account DAO, load all their credentials in one batch through credentials(),
 * and match each account to its credential by credential id, dropping accounts whose credential is
 * missing. The principal's role comes from principalRole(), which checks the org's sub-account row
 * for a parent. Writes touch only the credential row, naming the fields to update along with
 * updateTime, and no state is kept between calls.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeSearchSource;
import com.ixtavan.tianxiao.sal.organization.org.dto.AccountSelectionDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.TxCascadeCredentialDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.TxCascadeCredentialSelectionDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.organization.todo.dto.HeadTeacherRespDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The staff (cascade) accounts of the orgs with their credentials (name, mobile, avatar). Cascade id 0 stands
 * for the org's principal, whose name is the org's contact.
 */
@Service
public class CascadeCredentialServiceImpl implements TxCascadeCredentialService {

    /** student_mobile_rule of tx_common_rule that hides the students' mobiles from staff. */
    private static final int STUDENT_MOBILE_NOT_SHOW = 1;

    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    /**
     * Read only by isShowMobile, for the org's student mobile rule.
     */
    @Autowired
    private TXCommonRuleService txCommonRuleService;
    /**
     * Used only to fetch the org's logo for the principal lookup.
     */
    @Autowired
    private OrgInfoService orgInfoService;

    /** Names of the org's valid staff accounts and of the principal (key 0), by cascade id. */
    @Override
    public Map<Long, String> getByTxCasCadeIds(Long orgId) {
        // The valid-only account list feeds names(), which puts the principal at key 0 before the
        // staff entries.
        return names(orgId, txCascadeAccountDao.getTXCascadeAccountListByOrgId(orgId));
    }

    /** As getByTxCasCadeIds, with the deleted and paused accounts too. */
    @Override
    public Map<Long, String> getByTxCasCadeIdWithDelete(Long orgId) {
        // Same merge as above, so the ids of deleted and paused staff still resolve to a name.
        return names(orgId, txCascadeAccountDao.allTXCascadeAccountListByOrgId(orgId));
    }

    /** The staff account, or for cascade id 0 (or null) the principal of the org of orgNumber. */
    @Override
    public TxCascadeCredentialDto getByTxCasCade(Long cascadeId, Integer orgNumber) {
        // Null and 0 both mean the principal; the org is then found through orgNumber, and a
        // missing account or OrgInfo gives null.
        if (cascadeId == null || cascadeId == 0) {
            OrgAccount account = orgAccountDao.getAccountByNumber(orgNumber);
            if (account == null) {
                return null;
            }
            // The org account's id serves as the org id for the OrgInfo, the principal role and
            // the logo.
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(account.getId());
            return orgInfo == null ? null : TxCascadeCredentialDto.getInstanceByOrgInfo(principalRole(account.getId()),
                    orgInfo, orgNumber, orgInfoService.getLogo(account.getId()));
        }
        // For staff, the id is narrowed to int and looked up on its own; a missing account or
        // credential gives null.
        TXCascadeAccount account = txCascadeAccountDao.getById(cascadeId.intValue());
        TXCascadeCredential credential = account == null ? null : txCascadeCredentialDao.getById(account.getCredentialId());
        return credential == null ? null : TxCascadeCredentialDto.getInstance(credential, account);
    }

    /** The org's valid staff accounts. */
    @Override
    public List<TxCascadeCredentialDto> getTxCascadeCredentialList(Long orgId) {
        // A null hdTeacherId keeps every account that has a credential.
        return getTxCascadeCredentialList(orgId, null);
    }

    /** Whether the account sees the students' mobiles: the principals always, staff unless the org's rule hides them. */
    @Override
    public boolean isShowMobile(Long orgId, Integer cascadeId) {
        // The principal (cascade id null or 0) and a call without an org see mobiles without any
        // rule being read.
        if (cascadeId == null || cascadeId == 0 || orgId == null) {
            return true;
        }
        // An unset rule, or any value other than 1, shows the mobiles: rule 1 hides them, rule 0
        // shows them.
        Integer rule = txCommonRuleService.getByOrgId(orgId.intValue()).getStudentMobileRule();
        return rule == null || rule != STUDENT_MOBILE_NOT_SHOW;
    }

    /** The org's valid staff accounts; with hdTeacherId only that account. */
    @Override
    public List<TxCascadeCredentialDto> getTxCascadeCredentialList(Long orgId, Integer hdTeacherId) {
        List<TxCascadeCredentialDto> result = new ArrayList<>();
        List<TXCascadeAccount> accounts = txCascadeAccountDao.getTXCascadeAccountListByOrgId(orgId);
        // One batch fetch keyed by credential id, matched to each account in the loop, instead of
        // one query per account.
        Map<Integer, TXCascadeCredential> credentials = credentials(accounts);
        for (TXCascadeAccount account : accounts) {
            TXCascadeCredential credential = credentials.get(account.getCredentialId());
            // With hdTeacherId set, only accounts whose id equals it pass; a value that matches
            // nothing gives an empty list rather than an error.
            if (credential != null && (hdTeacherId == null || hdTeacherId.equals(account.getId()))) {
                result.add(TxCascadeCredentialDto.getInstance(credential, account));
            }
        }
        return result;
    }

    /** The principal (cascade id 0) and the org's valid staff accounts to pick from. */
    @Override
    public List<TxCascadeCredentialSelectionDto> getTxCascadeCredentialList(Integer orgId, Long studentId,
            CascadeSearchSource source, AccountSelectionDto requestDto) {
        List<TxCascadeCredentialSelectionDto> result = new ArrayList<>();
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
        if (orgInfo != null) {
            // The principal entry comes first, and only when the org has OrgInfo; its role says
            // whether the org is a slave campus or a master.
            result.add(TxCascadeCredentialSelectionDto.getInstanceByOrgInfo(principalRole(orgId), orgInfo));
        }
        List<TXCascadeAccount> accounts = txCascadeAccountDao.getTXCascadeAccountListByOrgId(orgId.longValue());
        Map<Integer, TXCascadeCredential> credentials = credentials(accounts);
        for (TXCascadeAccount account : accounts) {
            TXCascadeCredential credential = credentials.get(account.getCredentialId());
            if (credential != null) {
                TxCascadeCredentialSelectionDto dto = TxCascadeCredentialSelectionDto.getInstance(credential, account);
                // Each staff entry gets the credential's mobile after the factory builds it.
                dto.setMobile(credential.getMobile());
                result.add(dto);
            }
        }
        return result;
    }

    /** Sets the avatar of the staff account's credential. */
    @Override
    public void setAvatar(Long orgId, Integer cascadeId, Long userId, String picUrl) {
        // A null cascadeId, or one not found under orgId, makes this do nothing; with a non-null
        // cascadeId, orgId must not be null because it is narrowed to int.
        TXCascadeAccount account = cascadeId == null ? null
                : txCascadeAccountDao.getByIdAndOrgId(cascadeId, orgId.intValue());
        if (account == null) {
            return;
        }
        // A bare credential carrying only the id and the new values is passed, with avatar and
        // updateTime named as the fields to write.
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setId(account.getCredentialId());
        credential.setAvatar(picUrl);
        credential.setUpdateTime(new Date());
        txCascadeCredentialDao.update(credential, "avatar", "updateTime");
    }

    /** The valid staff accounts of the campus (campusId, else orgId) whose name or mobile contains keyword. */
    @Override
    public List<HeadTeacherRespDto> listPcHeadTeacher(Long orgId, String keyword, Long campusId, PageDto pageDto) {
        // A positive campusId replaces orgId as the org whose accounts are listed; for example,
        // orgId 5 with campusId 9 lists org 9, while campusId 0 or null lists org 5.
        Long org = campusId != null && campusId > 0 ? campusId : orgId;
        List<TXCascadeAccount> accounts = txCascadeAccountDao.getTXCascadeAccountListByOrgId(org);
        Map<Integer, TXCascadeCredential> credentials = credentials(accounts);
        List<HeadTeacherRespDto> all = new ArrayList<>();
        for (TXCascadeAccount account : accounts) {
            TXCascadeCredential credential = credentials.get(account.getCredentialId());
            // A blank keyword keeps every account that has a credential; otherwise the keyword
            // must occur, case-sensitively, in the name or the mobile, and a null name or mobile
            // never matches.
            if (credential == null || (StringUtils.isNotBlank(keyword)
                    && !StringUtils.contains(credential.getName(), keyword)
                    && !StringUtils.contains(credential.getMobile(), keyword))) {
                continue;
            }
            HeadTeacherRespDto dto = new HeadTeacherRespDto();
            dto.setCascadeId(account.getId());
            // An empty name shows the mobile instead.
            dto.setName(StringUtils.defaultIfEmpty(credential.getName(), credential.getMobile()));
            dto.setMobile(credential.getMobile());
            dto.setAvatarUrl(credential.getAvatar());
            all.add(dto);
        }
        // Without a PageDto, the whole filtered list is returned and no counts are set.
        if (pageDto == null) {
            return all;
        }
        // Paging happens in memory after filtering, so the count is the filtered total: 23 matches
        // with firstNum 20 and pageSize 10 give the slice 20 to 23, and curPageCount 3.
        pageDto.setCount(all.size());
        // from is capped at the size, so a page past the end yields an empty list instead of an
        // index error.
        int from = Math.min(all.size(), pageDto.firstNum());
        List<HeadTeacherRespDto> page = all.subList(from, Math.min(all.size(), from + pageDto.getPageSize()));
        pageDto.setCurPageCount(page.size());
        // The subList view is copied, so the returned list no longer depends on the full list.
        return new ArrayList<>(page);
    }

    @Override
    public TXCascadeCredential getByMobile(String mobile) {
        return txCascadeCredentialDao.getByMobile(mobile);
    }

    /** Stores the password hash of the credential accountId; returns the credential as it is then. */
    @Override
    public TXCascadeCredential modifyPassword(Integer accountId, String password) {
        // accountId is used as the credential's id, and the password is stored exactly as passed,
        // since no hashing happens here.
        TXCascadeCredential credential = new TXCascadeCredential();
        credential.setId(accountId);
        credential.setPassword(password);
        credential.setUpdateTime(new Date());
        txCascadeCredentialDao.update(credential, "password", "updateTime");
        // The row is re-read after the update so the caller gets the stored credential, including
        // fields not set here.
        return txCascadeCredentialDao.getById(accountId);
    }

    /** Names of the staff accounts, by account id. */
    @Override
    public Map<Integer, String> getNameMapByAccountIds(Collection<Integer> accountIds) {
        // The DAO map's keys become the account ids, and each value keeps only the name, with no
        // fallback to the mobile, so a nameless account maps to null.
        Map<Integer, String> map = new HashMap<>();
        for (Map.Entry<Integer, TXCascadeCredential> e : txCascadeCredentialDao.getTxCascadeNameAndAvatar(accountIds)
                .entrySet()) {
            map.put(e.getKey(), e.getValue().getName());
        }
        return map;
    }

    /** Ids of the org's staff accounts whose name contains names. */
    @Override
    public List<Long> getCascadeIdsLikeName(long orgId, String names) {
        List<Long> ids = new ArrayList<>();
        // Uses the list that includes deleted and paused accounts, so their ids can match too.
        List<TXCascadeAccount> accounts = txCascadeAccountDao.allTXCascadeAccountListByOrgId(orgId);
        Map<Integer, TXCascadeCredential> credentials = credentials(accounts);
        for (TXCascadeAccount account : accounts) {
            TXCascadeCredential credential = credentials.get(account.getCredentialId());
            // This is a case-sensitive substring test: a null name or null names never matches,
            // and an empty names matches every non-null name.
            if (credential != null && StringUtils.contains(credential.getName(), names)) {
                ids.add(account.getId().longValue());
            }
        }
        return ids;
    }

    @Override
    public OrgTeacher getTeacherByAccount(Long orgId, int cascadeId) {
        // The teacher is found by the staff credential's mobile within orgId, limited to the
        // signed status; when several match, the first one the DAO returns is used, and a missing
        // account, credential or teacher gives null.
        TXCascadeAccount account = txCascadeAccountDao.getById(cascadeId);
        TXCascadeCredential credential = account == null ? null : txCascadeCredentialDao.getById(account.getCredentialId());
        if (credential == null) {
            return null;
        }
        List<OrgTeacher> teachers = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, credential.getMobile(),
                OrgTeacherStatus.SIGNED.getCode());
        return teachers.isEmpty() ? null : teachers.get(0);
    }

    private Map<Long, String> names(Long orgId, List<TXCascadeAccount> accounts) {
        // LinkedHashMap keeps the principal first, then the staff in the DAO's account order.
        Map<Long, String> map = new LinkedHashMap<>();
        // Only the contacts column is loaded; a null orgId or a missing org still puts key 0, with
        // a null value.
        OrgInfo orgInfo = orgId == null ? null : orgInfoDao.getOrgInfo(orgId.intValue(), "contacts");
        map.put(0L, orgInfo == null ? null : orgInfo.getContacts());
        Map<Integer, TXCascadeCredential> credentials = credentials(accounts);
        for (TXCascadeAccount account : accounts) {
            TXCascadeCredential credential = credentials.get(account.getCredentialId());
            if (credential != null) {
                // Staff keys are account ids widened to long, and an empty name falls back to the
                // mobile.
                map.put(account.getId().longValue(),
                        StringUtils.defaultIfEmpty(credential.getName(), credential.getMobile()));
            }
        }
        return map;
    }

    private Map<Integer, TXCascadeCredential> credentials(List<TXCascadeAccount> accounts) {
        List<Integer> credentialIds = new ArrayList<>();
        // A null or empty account list yields an empty id list, which is still passed to the DAO;
        // the map it returns is keyed by credential id.
        if (CollectionUtils.isNotEmpty(accounts)) {
            for (TXCascadeAccount account : accounts) {
                credentialIds.add(account.getCredentialId());
            }
        }
        return txCascadeCredentialDao.getCredentialMap(credentialIds);
    }

    /** The role of the org's principal: of a slave campus, or of a master (or lone) org. */
    private int principalRole(Integer orgId) {
        OrgSubAccount subAccount = orgSubAccountDao.getByOrgId(orgId);
        // A sub-account row with a positive pid marks a slave campus; no row, a null pid, or pid 0
        // gives the master principal role.
        return subAccount != null && subAccount.getPid() != null && subAccount.getPid() > 0
                ? CampusAccountType.SLAVE_PRINCIPAL.getCode() : CampusAccountType.MASTER_PRINCIPAL.getCode();
    }
}
