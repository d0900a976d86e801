/*
 * Reads an org's photos of one category, either as a list with the highest id first or as a count.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgPhotoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgPhoto;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgPhotoDaoImpl extends JdbcTemplateDaoSupport<OrgPhoto> implements OrgPhotoDao {

    public OrgPhotoDaoImpl() {
        super(OrgPhoto.class);
    }

    @Override
    public List<OrgPhoto> getByOrgIdAndCategory(int orgId, int category) {
        SingleSqlBuilder<OrgPhoto> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("category", category);
        builder.desc("id");
        return queryList(builder);
    }

    @Override
    public int countOrgIdAndCategory(long orgId, int category) {
        SingleSqlBuilder<OrgPhoto> builder = createSqlBuilder();
        // Counts ids under the alias num with the same two filters, and reads the single value
        // back as an Integer.
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        builder.eq("category", category);
        Integer count = queryForObject(builder, Integer.class);
        // A null result becomes 0, so the primitive return type never unboxes a null.
        return count == null ? 0 : count;
    }
}
