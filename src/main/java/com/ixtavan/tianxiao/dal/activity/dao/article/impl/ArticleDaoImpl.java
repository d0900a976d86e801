/*
 * Reads activity articles from the yunying.tx_activity_article table, using named-parameter SQL
 * and the inherited SQL builder. Paged listing first runs a count query for the type and stores
 * the total on the caller's PageDto, then fetches one page, newest first. Paged listing and batch
 * lookup both turn rows into objects through the shared toArticle mapper. Single lookup uses the
 * builder's own list query instead. Because the PageDto passed in is changed, callers read the
 * total from it after the call.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import com.ixtavan.tianxiao.dal.activity.dao.article.ArticleDao;
import com.ixtavan.tianxiao.dal.activity.po.article.ArticleInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class ArticleDaoImpl extends JdbcTemplateDaoSupport<ArticleInfo> implements ArticleDao {

    @Override
    public List<ArticleInfo> listArticles(int type, PageDto pageDto) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("type", type);
        // The count uses the same type filter as the page query and is written onto the caller's
        // PageDto.
        pageDto.setCount(selectCount(type));
        // Turns the 1-based page number into a row offset: page 3 with size 10 gives offset 20.
        paramMap.put("firstIndex", (pageDto.getPageNum() - 1) * pageDto.getPageSize());
        paramMap.put("pageSize", pageDto.getPageSize());

        String sql = "select * "
                + "from yunying.tx_activity_article "
                + "where type = :type "
                + "order by public_time desc, id desc "
                + "limit :firstIndex, :pageSize";
        return getNamedJdbcTemplate().query(sql, paramMap, new ResultSetExtractor<List<ArticleInfo>>() {
            @Override
            public List<ArticleInfo> extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                List<ArticleInfo> articles = new ArrayList<ArticleInfo>();
                while (resultSet.next()) {
                    articles.add(toArticle(resultSet));
                }
                return articles;
            }
        });
    }

    /**
     * Counts the ids of rows with the given type through the builder; this method is public but is
     * not part of ArticleDao.
     */
    public int selectCount(int type) {
        SingleSqlBuilder<ArticleInfo> sqlBuilder = createSqlBuilder();
        sqlBuilder.eq("type", type);
        sqlBuilder.count("id");

        return queryForObject(sqlBuilder, Integer.class);
    }

    @Override
    public ArticleInfo getArticleInfo(String articleId) {
        SingleSqlBuilder<ArticleInfo> sqlBuilder = createSqlBuilder();
        sqlBuilder.eq("articleId", articleId);
        // Fetches every match and returns the first, or null when there is none.
        List<ArticleInfo> queryList = queryList(sqlBuilder);
        if (GenericsUtils.notNullAndEmpty(queryList)) {
            return queryList.get(0);
        }
        return null;
    }

    /**
     * Maps only the current row and never advances the cursor, so callers drive the iteration;
     * access_num and support_num are read as strings.
     */
    private ArticleInfo toArticle(ResultSet resultSet) throws SQLException {
        ArticleInfo article = new ArticleInfo();
        article.setId(resultSet.getLong("id"));
        article.setArticleId(resultSet.getString("article_id"));
        article.setOrgId(resultSet.getLong("org_id"));
        article.setTitle(resultSet.getString("title"));
        article.setSource(resultSet.getInt("source"));
        article.setType(resultSet.getInt("type"));
        article.setAuthor(resultSet.getString("author"));
        article.setContent(resultSet.getString("content"));
        article.setTranslator(resultSet.getString("translator"));
        article.setPublicTime(resultSet.getTimestamp("public_time"));
        article.setOriginalUrl(resultSet.getString("original_url"));
        article.setThumbNail(resultSet.getString("thumb_nail"));
        article.setIntroduction(resultSet.getString("introduction"));
        article.setAccessNum(resultSet.getString("access_num"));
        article.setSupportNum(resultSet.getString("support_num"));

        return article;
    }

    @Override
    public Map<String, ArticleInfo> selectArticleInfoByarticleId(List<String> articleIds) {
        // The named template expands the list into one placeholder per id.
        String sql = "select * from yunying.tx_activity_article where article_id in (:articleIds)";
        Map<String, Object> param = new HashMap<>();
        param.put("articleIds", articleIds);
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, ArticleInfo>>() {

            @Override
            public Map<String, ArticleInfo> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, ArticleInfo> map = new HashMap<>();
                while (rs.next()) {
                    // The map is keyed by article_id, so if rows share an id, the last one read
                    // wins.
                    map.put(rs.getString("article_id"), toArticle(rs));
                }
                return map;
            }
        });
    }
}
