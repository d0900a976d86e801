package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.WxNewsDao;
import com.ixtavan.tianxiao.dal.org.po.WxNews;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of micro-school news; deleted news (isDel) are not read.
 */
@Repository
public class WxNewsDaoImpl extends JdbcTemplateDaoSupport<WxNews> implements WxNewsDao {

    public WxNewsDaoImpl() {
        super(WxNews.class);
    }

    /**
     * The org's news among newsIds (all when null) of the category, whose title contains title, with
     * the status, created in [startTime, endTime] (null filters are left out); the latest published
     * first when descByPublish is true, else the latest created first. pageDto may be null.
     */
    @Override
    public List<WxNews> getListByParam(Long orgId, Collection<Long> newsIds, Long categoryId, String title,
            Integer status, Date startTime, Date endTime, Boolean descByPublish, PageDto pageDto, String... queryProps) {
        SingleSqlBuilder<WxNews> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (newsIds != null) {
            builder.in("id", newsIds);
        }
        if (categoryId != null) {
            builder.eq("categoryId", categoryId);
        }
        if (StringUtils.isNotBlank(title)) {
            builder.like("title", title, MatchMode.ANYWHERE);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        builder.desc(Boolean.TRUE.equals(descByPublish) ? "publishTime" : "createTime", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * The org's news with the id and (when state is not null) the status, or null.
     */
    @Override
    public WxNews getById(Long orgId, Long newsId, Integer state, String... queryProps) {
        SingleSqlBuilder<WxNews> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("id", newsId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        if (state != null) {
            builder.eq("status", state);
        }
        return uniqueResult(builder);
    }

    @Override
    public List<WxNews> listByOrgIdCategoryId(Long orgId, Long categoryId) {
        SingleSqlBuilder<WxNews> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("categoryId", categoryId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime", "id");
        return queryList(builder);
    }
}
