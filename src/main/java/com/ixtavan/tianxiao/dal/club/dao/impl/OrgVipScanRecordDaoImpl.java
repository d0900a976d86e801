package com.ixtavan.tianxiao.dal.club.dao.impl;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipScanRecordDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgVipScanRecordDaoImpl extends JdbcTemplateDaoSupport<OrgVipScanRecord> implements OrgVipScanRecordDao {

    public OrgVipScanRecordDaoImpl() {
        super(OrgVipScanRecord.class);
    }

    /**
     * The newest record of an order type and sub-type, or null (its caller passes (3, 3): upgrades).
     */
    @Override
    public OrgVipScanRecord getLastOrgVipScanRecord(Integer type, Integer subType) {
        SingleSqlBuilder<OrgVipScanRecord> builder = createSqlBuilder();
        builder.eq("type", type);
        builder.eq("subType", subType);
        builder.desc("id");
        builder.setMaxSize(1);
        List<OrgVipScanRecord> list = queryList(builder);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The records of an order type and sub-type with an id above the cursor, by id (its caller passes
     * (3, 3, index)).
     */
    @Override
    public List<OrgVipScanRecord> getByTypes(Integer type, Integer subType, Integer index) {
        SingleSqlBuilder<OrgVipScanRecord> builder = createSqlBuilder();
        builder.eq("type", type);
        builder.eq("subType", subType);
        builder.gt("id", index);
        builder.asc("id");
        return queryList(builder);
    }
}
