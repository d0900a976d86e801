/*
 * Maps one article row of yunying.tx_activity_article onto a Lombok @Data bean: title, content,
 * authorship, source, publication time, original url, thumbnail and counters.
 */
package com.ixtavan.tianxiao.dal.activity.po.article;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_activity_article", catalog = "yunying")
public class ArticleInfo {

    /**
     * The generated numeric id is the row key; articleId is a separate String column.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "article_id")
    private String articleId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "title")
    private String title;

    /**
     * source and type are bare integer codes whose meanings this class does not define.
     */
    @Column(name = "source")
    private Integer source;

    @Column(name = "type")
    private Integer type;

    @Column(name = "author")
    private String author;

    @Column(name = "content")
    private String content;

    @Column(name = "translator")
    private String translator;

    @Column(name = "public_time")
    private Date publicTime;

    @Column(name = "original_url")
    private String originalUrl;

    @Column(name = "thumb_nail")
    private String thumbNail;

    @Column(name = "introduction")
    private String introduction;

    /**
     * accessNum and supportNum are Strings, so any arithmetic on them needs parsing first, and a
     * malformed value must be handled by the caller.
     */
    @Column(name = "access_num")
    private String accessNum;

    @Column(name = "support_num")
    private String supportNum;
}
