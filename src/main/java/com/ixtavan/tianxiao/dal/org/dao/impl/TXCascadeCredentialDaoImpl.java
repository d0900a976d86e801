/*
 * Resolves credentials of cascade accounts by mobile, by credential id, or by cascade account id
 * through a join. getTxCascadeNameAndAvatar is the core of the cascade-id methods. The name-only
 * methods project its map to names, and the batch form also converts the keys to Long. Ids with no
 * match are simply absent from the maps.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.sqlbuilder.EntityMapping;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TXCascadeCredentialDaoImpl extends JdbcTemplateDaoSupport<TXCascadeCredential>
        implements TXCascadeCredentialDao {

    public TXCascadeCredentialDaoImpl() {
        super(TXCascadeCredential.class);
    }

    /**
     * A blank mobile returns null. When several rows share the mobile, the one with the lowest id
     * is returned.
     */
    @Override
    public TXCascadeCredential getByMobile(String mobile) {
        if (StringUtils.isBlank(mobile)) {
            return null;
        }
        SingleSqlBuilder<TXCascadeCredential> builder = createSqlBuilder();
        builder.eq("mobile", mobile);
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public TXCascadeCredential getTXCascadeCredentialByCredentialId(Integer credentialId) {
        return credentialId == null ? null : getById(credentialId);
    }

    /**
     * Keys each credential by its own id, in the order getByIds returns them. Ids with no row are
     * absent from the map.
     */
    @Override
    public Map<Integer, TXCascadeCredential> getCredentialMap(List<Integer> credentialIds) {
        Map<Integer, TXCascadeCredential> map = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(credentialIds)) {
            return map;
        }
        for (TXCascadeCredential credential : getByIds(credentialIds)) {
            map.put(credential.getId(), credential);
        }
        return map;
    }

    /**
     * The keys become Long versions of the cascade account ids. Cascade ids with no joined
     * credential do not appear.
     */
    @Override
    public Map<Long, String> getTxCascadCredentialListByCascdeIds(Collection<Integer> cascadeIds) {
        Map<Long, String> map = new LinkedHashMap<>();
        for (Map.Entry<Integer, TXCascadeCredential> e : getTxCascadeNameAndAvatar(cascadeIds).entrySet()) {
            map.put(e.getKey().longValue(), e.getValue().getName());
        }
        return map;
    }

    @Override
    public Map<Long, String> getTxCascadCredentialNameByCascdeIds(Collection<Integer> cascadeIds) {
        return getTxCascadCredentialListByCascdeIds(cascadeIds);
    }

    /**
     * Queries a one-element set and looks the id up in the result. Returns null both for a null id
     * and for an id with no credential.
     */
    @Override
    public String getTxCascadCredentialNameByCascdeId(Integer cascadeId) {
        if (cascadeId == null) {
            return null;
        }
        TXCascadeCredential credential = getTxCascadeNameAndAvatar(java.util.Collections.singleton(cascadeId))
                .get(cascadeId);
        return credential == null ? null : credential.getName();
    }

    @Override
    public Map<Integer, TXCascadeCredential> getTxCascadeNameAndAvatar(Collection<Integer> cascadeIds) {
        Map<Integer, TXCascadeCredential> map = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(cascadeIds)) {
            return map;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cascadeIds", cascadeIds);
        EntityMapping<TXCascadeCredential> mapping = EntityMapping.of(TXCascadeCredential.class);
        // Aliasing the account id as cascade_id keeps it apart from the credential's own id column
        // in tcc.*. The map key is that account id, not the credential id, and each row's
        // credential columns are mapped by EntityMapping.
        getNamedJdbcTemplate().query("select tca.id as cascade_id, tcc.* from yunying.tx_cascade_account tca"
                + " join yunying.tx_cascade_credential tcc on tcc.id = tca.credential_id"
                + " where tca.id in (:cascadeIds)", params, rs -> {
                    map.put(rs.getInt("cascade_id"), mapping.mapRow(rs));
                });
        return map;
    }
}
