package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The login credentials of the staff (cascade) accounts. A cascade account (tx_cascade_account) points at
 * its credential by credential_id; the methods "ByCascdeIds" take cascade account ids.
 */
public interface TXCascadeCredentialDao extends CommonDao<TXCascadeCredential> {

    /** The credential of this mobile (the first one), or null. */
    TXCascadeCredential getByMobile(String mobile);

    /** Same as getById. */
    TXCascadeCredential getTXCascadeCredentialByCredentialId(Integer credentialId);

    /** The credentials of the ids, keyed by id. */
    Map<Integer, TXCascadeCredential> getCredentialMap(List<Integer> credentialIds);

    /** The names of the cascade accounts' credentials, keyed by cascade account id. */
    Map<Long, String> getTxCascadCredentialListByCascdeIds(Collection<Integer> cascadeIds);

    /** Same as getTxCascadCredentialListByCascdeIds. */
    Map<Long, String> getTxCascadCredentialNameByCascdeIds(Collection<Integer> cascadeIds);

    /** The name of the cascade account's credential, or null. */
    String getTxCascadCredentialNameByCascdeId(Integer cascadeId);

    /** The credentials (name, mobile, avatar) of the cascade accounts, keyed by cascade account id. */
    Map<Integer, TXCascadeCredential> getTxCascadeNameAndAvatar(Collection<Integer> cascadeIds);
}
