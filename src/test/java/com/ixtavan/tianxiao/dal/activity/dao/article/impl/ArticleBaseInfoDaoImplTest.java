/*
 * Exercises ArticleBaseInfoDao on articles inserted under a random category. They are read back by
 * paged category listing, by id as base info or as detail, and by a list of ids. The listing sorts
 * by push time, newest first, and skips articles without an image, and the PageDto passed in
 * receives the total count. The second test shows that updateArticle changes the image but not the
 * title, and that a missing detail id yields an object with a null id rather than null.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.activity.dao.article.ArticleBaseInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.ArticleBaseInfo;
import com.ixtavan.tianxiao.dal.activity.po.ArticleDetail;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Against the MongoDB stand-in of stubs/. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ArticleBaseInfoDaoImplTest {

    @Autowired
    private ArticleBaseInfoDao articleBaseInfoDao;

    @Test
    void insertedArticlesArePagedByCategoryNewestFirstAndReadById() {
        // Each test draws its category from its own range, which keeps the two tests' articles
        // apart and makes a clash with rows from other runs unlikely.
        int category = ThreadLocalRandom.current().nextInt(1_000_000, 2_000_000);
        // The articles are inserted out of date order so the sort is really tested. The article
        // with a null image and the one in category + 1 must both stay out of the listing.
        articleBaseInfoDao.insertArticles(Arrays.<ArticleBaseInfo>asList(
                article(category, "old", "2020-01-01 08:00:00", "img-old"),
                article(category, "new", "2020-03-01 08:00:00", "img-new"),
                article(category, "mid", "2020-02-01 08:00:00", "img-mid"),
                article(category, "no image", "2020-04-01 08:00:00", null),
                article(category + 1, "other category", "2020-05-01 08:00:00", "img")));

        PageDto first = page(1, 2);
        List<ArticleBaseInfo> page1 = articleBaseInfoDao.findArticleBaseInfoListByPage(category, first);
        // Page 1 of size 2 over the three articles with images, newest push time first: new
        // (March), then mid (February).
        assertEquals(Arrays.asList("new", "mid"), titles(page1));
        // the count is that of the category's articles with an image
        assertEquals(3, first.getCount());
        // Page 2 holds what is left of those three, which is only old.
        assertEquals(Arrays.asList("old"), titles(articleBaseInfoDao.findArticleBaseInfoListByPage(category, page(2, 2))));
        ArticleBaseInfo newest = page1.get(0);
        // counts written as strings are read back as strings
        assertEquals("12", newest.getThumbUpCount());
        assertEquals("34", newest.getVisitCount());
        assertEquals("author of new", newest.getAuthor());

        // The detail read by id carries the content and category as well as the base fields.
        ArticleDetail detail = articleBaseInfoDao.findArticleDetailById(newest.getId());
        assertEquals("content of new", detail.getContent());
        assertEquals("img-new", detail.getArticleImg());
        assertEquals(category, detail.getCategory());
        assertEquals("new", articleBaseInfoDao.findArticleBaseInfoById(newest.getId()).getArticleTitle());

        // The third id is well formed but matches no article, so the map holds only the two that
        // were found, keyed by their ids.
        Map<String, ArticleDetail> byIds = articleBaseInfoDao.findArticleBaseInfoListByIds(
                Arrays.asList(page1.get(0).getId(), page1.get(1).getId(), "5f0000000000000000000000"));
        assertEquals(2, byIds.size());
        assertEquals("content of mid", byIds.get(page1.get(1).getId()).getContent());
    }

    @Test
    void updateWritesOnlyTheImageAndAMissingIdReadsEmpty() {
        int category = ThreadLocalRandom.current().nextInt(2_000_000, 3_000_000);
        articleBaseInfoDao.insertArticles(Arrays.<ArticleBaseInfo>asList(article(category, "a", "2020-01-01 08:00:00", "img-a")));
        // This is the category's only article, fetched to learn the id the store assigned.
        ArticleBaseInfo stored = articleBaseInfoDao.findArticleBaseInfoListByPage(category, page(1, 10)).get(0);

        ArticleBaseInfo change = new ArticleBaseInfo();
        change.setId(stored.getId());
        change.setArticleImg("img-b");
        // A title is set on the change as well, so the later read can show that it was not
        // written.
        change.setArticleTitle("ignored");
        articleBaseInfoDao.updateArticle(change);

        ArticleBaseInfo read = articleBaseInfoDao.findArticleBaseInfoById(stored.getId());
        assertEquals("img-b", read.getArticleImg());
        assertEquals("a", read.getArticleTitle());
        assertNull(articleBaseInfoDao.findArticleDetailById("5f0000000000000000000001").getId());
    }

    /**
     * Builds an ArticleDetail, which is accepted where ArticleBaseInfo is expected. Author and
     * content are derived from the title so that each read can be matched to its insert.
     */
    private static ArticleDetail article(int category, String title, String pushTime, String img) {
        ArticleDetail a = new ArticleDetail();
        a.setCategory(category);
        a.setArticleTitle(title);
        a.setPushTime(pushTime);
        a.setArticleImg(img);
        a.setAuthor("author of " + title);
        a.setContent("content of " + title);
        a.setThumbUpCount("12");
        a.setVisitCount("34");
        a.setCreateTime(System.currentTimeMillis());
        return a;
    }

    /**
     * Page numbers start at 1 here, as the first-page call shows.
     */
    private static PageDto page(int num, int size) {
        PageDto page = new PageDto();
        page.setPageNum(num);
        page.setPageSize(size);
        return page;
    }

    private static List<String> titles(List<ArticleBaseInfo> articles) {
        return articles.stream().map(ArticleBaseInfo::getArticleTitle).collect(Collectors.toList());
    }
}
