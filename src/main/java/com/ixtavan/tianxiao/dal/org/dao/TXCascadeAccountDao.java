/*
 * Declares the lookups, counts and writes on staff sub-accounts on top of CommonDao. The keys are
 * an org id, a credential id or a sub-account id. Several methods come in overloaded pairs that
 * differ by an extra status argument, or by taking one org id versus a collection. The org id type
 * varies between Integer, Long and int from method to method, so callers must pass the type each
 * signature asks for.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * Staff sub-accounts of orgs (yunying.tx_cascade_account); soft-deleted through isdel.
 */
public interface TXCascadeAccountDao extends CommonDao<TXCascadeAccount> {

    Integer getCountByOrgId(Integer orgId);

    TXCascadeAccount getByIdAndOrgId(Integer id, Integer orgId, String... props);

    List<TXCascadeAccount> getByOrgIds(List<Integer> orgIds, String mobile, String name, Integer type, PageDto pageDto);

    Integer getCountByOrgIds(List<Integer> orgIds);

    /**
     * This overload adds mobile, name, type and status arguments to the list-only
     * getCountByOrgIds.
     */
    Integer getCountByOrgIds(List<Integer> orgIds, String mobile, String name, Integer type, Integer status);

    List<TXCascadeAccount> getByCIdAndOrgId(Integer orgId, Integer credentialId);

    List<TXCascadeAccount> getTXCascadeAccountListByOrgId(Long orgId);

    List<TXCascadeAccount> allTXCascadeAccountListByOrgId(Long orgId);

    List<Integer> listIdByAccountType(Integer orgId, Integer accountType);

    TXCascadeAccount getByCredentialIdAndOrgId(Integer orgId, Integer credentialId);

    /**
     * This overloads the single-argument getTXCascadeAccountListByOrgId with a boxed Integer
     * status.
     */
    List<TXCascadeAccount> getTXCascadeAccountListByOrgId(Long orgId, Integer status);

    /**
     * status is a primitive int here, so a null boxed status at the call site throws on unboxing.
     */
    List<TXCascadeAccount> getTXCascadeAccountListByStatusAndOrgId(Integer cascadeId, int status, Integer orgId);

    List<TXCascadeAccount> getTXCascadeAccountListByOrgIds(Collection<Integer> orgIds);

    List<TXCascadeAccount> getByCredentialId(Integer credentialId);

    List<TXCascadeAccount> listIdByOrgId(Long orgId, Integer cascadeId);

    List<TXCascadeAccount> getValidAccountsByCredentialId(Integer credentialId);

    List<TXCascadeAccount> getAllByPageDto(PageDto pageDto);

    /**
     * The int-taking methods from here down have primitive ids, so a null Integer passed to them
     * fails with NullPointerException.
     */
    void incrVersionByOrgId(int orgId);

    void incrVersionByCredentialId(int credentialId);

    void deleteById(int cascadeId);

    void deleteByOrgId(int orgId);

    List<TXCascadeAccount> getTXCascadeAccountListByStatusAndOrgIds(Collection<Integer> orgIds, Integer status);

    /** The account type of the sub-account with this id, or null if there is none. */
    Integer getAccountTypeById(Long id);
}
