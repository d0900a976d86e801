/*
 * Maps an article row of yunying.bis_article_info to fields through the column annotations;
 * Lombok's @Data supplies the accessors, equals, hashCode and toString, and the id is marked as
 * generated.
 */
package com.ixtavan.tianxiao.dal.article.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An article of the feed source.
 */
@Data
@Entity
@Table(name = "bis_article_info", catalog = "yunying")
public class BisArticleInfo {

    /**
     * The id is a Long rather than a long, so an article that has not been given one can carry
     * null.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "title")
    private String title;

    @Column(name = "summary")
    private String summary;

    @Column(name = "cover_url")
    private String coverUrl;

    @Column(name = "ori_article_url")
    private String oriArticleUrl;

    @Column(name = "author")
    private String author;

    @Column(name = "content")
    private String content;

    @Column(name = "publish_time")
    private Date publishTime;

    @Column(name = "create_time")
    private Date createTime;
}
