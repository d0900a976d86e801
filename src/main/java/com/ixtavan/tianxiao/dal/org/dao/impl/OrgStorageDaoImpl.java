package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgStorageDaoImpl extends JdbcTemplateDaoSupport<OrgStorage> implements OrgStorageDao {

    public OrgStorageDaoImpl() {
        super(OrgStorage.class);
    }

    @Override
    public OrgStorage getById(int id) {
        // the explicit empty array binds to CommonDao.getById(Serializable, String...)
        return getById(Integer.valueOf(id), new String[0]);
    }

    @Override
    public Map<Long, OrgStorage> getOrgStorageMapByIds(Collection<Long> ids) {
        Map<Long, OrgStorage> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(ids)) {
            return result;
        }
        for (OrgStorage storage : getByIds(ids)) {
            result.put(storage.getId().longValue(), storage);
        }
        return result;
    }

    /**
     * The stored files with this fid and sn (and mime type when given), oldest first. The parameter names of
     * the interface are historical: they carry fid, sn and mime type.
     */
    @Override
    public List<OrgStorage> list(String fid, String sn, Integer mimeType) {
        SingleSqlBuilder<OrgStorage> builder = createSqlBuilder();
        builder.eq("fid", fid);
        builder.eq("sn", sn);
        if (mimeType != null) {
            builder.eq("mimeType", mimeType);
        }
        builder.asc("id");
        return queryList(builder);
    }
}
