/*
 * Keeps the local copy of an account's media news: lookup and update by app id plus media id, bulk
 * and single deletion, a media id to WeChat update time map, a count, and paged or per-type
 * listings. Rows are deleted outright, not marked.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatMediaNewsDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMediaNews;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Media (news) items of official accounts (yunying.org_wechat_media_news), keyed by app id and media id.
 */
@Repository
public class OrgWechatMediaNewsDaoImpl extends JdbcTemplateDaoSupport<OrgWechatMediaNews>
        implements OrgWechatMediaNewsDao {

    @Override
    public OrgWechatMediaNews getByMediaId(String appId, String mediaId) {
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder();
        builder.eq("authorizerAppId", appId);
        builder.eq("mediaId", mediaId);
        // No limit is set, so the app id and media id pair is expected to match one row.
        return uniqueResult(builder);
    }

    /** Writes the item's non-null values onto the row of its app id and media id. */
    @Override
    public void updateByMediaId(OrgWechatMediaNews mediaNews) {
        Map<String, Object> where = new HashMap<>();
        where.put("authorizerAppId", mediaNews.getAuthorizerAppId());
        where.put("mediaId", mediaNews.getMediaId());
        // The time is stamped on the passed object itself, so the caller's object also carries the
        // new update time after the call.
        mediaNews.setUpdateTime(new Date());
        // Only type, content, wechatUpdateTime and updateTime are written; the where map holds the
        // match keys, so app id and media id themselves are not changed.
        update(where, mediaNews, "type", "content", "wechatUpdateTime", "updateTime");
    }

    @Override
    public void delByMediaIds(String appId, List<String> idList) {
        // A null or empty list returns before any SQL is built, so no IN clause with nothing in it
        // is sent.
        if (idList == null || idList.isEmpty()) {
            return;
        }
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder();
        builder.eq("authorizerAppId", appId);
        builder.in("mediaId", idList);
        delete(builder);
    }

    @Override
    public Map<String, Date> mapKeyMediaIdValueWechatUpdateTime(String appId) {
        // Selects only the two columns the map needs, so the other fields of the returned objects
        // stay unset.
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder("mediaId", "wechatUpdateTime");
        builder.eq("authorizerAppId", appId);
        Map<String, Date> result = new HashMap<>();
        for (OrgWechatMediaNews news : queryList(builder)) {
            // Rows with the same media id collapse to one entry, the last one read kept.
            result.put(news.getMediaId(), news.getWechatUpdateTime());
        }
        return result;
    }

    @Override
    public int count(String appId) {
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("authorizerAppId", appId);
        Integer count = queryForObject(builder, Integer.class);
        // A null count becomes 0, so callers get a plain int.
        return count == null ? 0 : count;
    }

    /** The account's items, latest changed in WeChat first. */
    @Override
    public List<OrgWechatMediaNews> search(String appId, PageDto pageDto) {
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder();
        builder.eq("authorizerAppId", appId);
        // Ties on wechatUpdateTime are broken by id descending, which keeps the order, and so the
        // page boundaries, fixed between calls.
        builder.desc("wechatUpdateTime", "id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public void delByMediaId(String mediaId) {
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder();
        // Matches on media id alone, across every account, unlike delByMediaIds which is limited
        // to one app id.
        builder.eq("mediaId", mediaId);
        delete(builder);
    }

    @Override
    public List<OrgWechatMediaNews> getByAppIdAndType(String appId, int type) {
        SingleSqlBuilder<OrgWechatMediaNews> builder = createSqlBuilder();
        builder.eq("authorizerAppId", appId);
        builder.eq("type", type);
        // Same order as search, but every matching row is returned with no paging.
        builder.desc("wechatUpdateTime", "id");
        return queryList(builder);
    }
}
