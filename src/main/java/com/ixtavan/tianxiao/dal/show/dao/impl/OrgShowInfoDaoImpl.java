/*
 * Reads an org's show settings for one list type from OrgShowInfo rows. The single query picks the
 * newest row, so older rows of the same org and type stay stored but are ignored.
 */
package com.ixtavan.tianxiao.dal.show.dao.impl;

import com.ixtavan.tianxiao.dal.show.dao.OrgShowInfoDao;
import com.ixtavan.tianxiao.dal.show.po.OrgShowInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgShowInfoDaoImpl extends JdbcTemplateDaoSupport<OrgShowInfo> implements OrgShowInfoDao {

    public OrgShowInfoDaoImpl() {
        super(OrgShowInfo.class);
    }

    /** The org's latest settings of the show type, or null. */
    @Override
    public OrgShowInfo getShowInfo(Long orgId, Integer showType, String... fields) {
        // fields narrows the selected columns. Passing none leaves the choice to createSqlBuilder.
        SingleSqlBuilder<OrgShowInfo> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.eq("showType", showType);
        // Sorting by id descending with a limit of 1 picks the row with the highest id. If the org
        // has rows with ids 4 and 9 for the type, row 9 is returned.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
