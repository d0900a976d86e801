/*
 * Queries org cloud files through the builder. The list method builds its conditions from a dto.
 * The sum and single-row lookups take a property-to-value map, which the private condition helper
 * turns into IN for collections and equality for anything else.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.WxCloudSourceDao;
import com.ixtavan.tianxiao.dal.org.dto.WxCloudSourceDto;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the cloud media files of orgs.
 */
@Repository
public class WxCloudSourceDaoImpl extends JdbcTemplateDaoSupport<WxCloudSource> implements WxCloudSourceDao {

    public WxCloudSourceDaoImpl() {
        super(WxCloudSource.class);
    }

    /**
     * The org's files not deleted, newest first; tag, business type and the name part (nameKey)
     * filter when given. pageDto may be null.
     */
    @Override
    public List<WxCloudSource> listByDtoConditon(WxCloudSourceDto dto, PageDto pageDto) {
        // dto must not be null, since orgId is read from it. nameKey matches anywhere in the name,
        // so 'abc' matches 'xabcy'. Files with the same createTime are ordered by id.
        SingleSqlBuilder<WxCloudSource> builder = createSqlBuilder();
        builder.eq("orgId", dto.getOrgId());
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (StringUtils.isNotBlank(dto.getTag())) {
            builder.eq("tag", dto.getTag());
        }
        if (dto.getBizType() != null) {
            builder.eq("bizType", dto.getBizType());
        }
        if (StringUtils.isNotBlank(dto.getNameKey())) {
            builder.like("name", dto.getNameKey(), MatchMode.ANYWHERE);
        }
        builder.desc("createTime", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * Total size of the files matching the conditions (property to value, a collection for IN); 0
     * when none.
     */
    @Override
    public Long sumByCondition(Map<String, Object> conditionMap) {
        SingleSqlBuilder<WxCloudSource> builder = createSqlBuilder();
        // SUM over no matching rows gives SQL NULL, which is turned into 0 here. A null map adds
        // no condition, so the whole table is summed.
        builder.sum("size", "total");
        condition(builder, conditionMap);
        Long sum = queryForObject(builder, Long.class);
        return sum == null ? 0L : sum;
    }

    /**
     * The newest file matching the conditions, or null.
     */
    @Override
    public WxCloudSource getByCondition(Map<String, Serializable> conditionMap) {
        SingleSqlBuilder<WxCloudSource> builder = createSqlBuilder();
        // A null map adds no condition, so the newest row of the whole table is returned.
        condition(builder, conditionMap);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Keys are entity property names passed straight to the builder. E.g. {orgId: 5, bizType: [1,
     * 2]} adds orgId = 5 and bizType in (1, 2).
     */
    private static void condition(SingleSqlBuilder<WxCloudSource> builder, Map<String, ?> conditionMap) {
        if (conditionMap == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : conditionMap.entrySet()) {
            if (entry.getValue() instanceof Collection) {
                builder.in(entry.getKey(), entry.getValue());
            } else {
                builder.eq(entry.getKey(), entry.getValue());
            }
        }
    }
}
