package com.ixtavan.tianxiao.dal.activity.po;

import lombok.Data;

/**
 * An article with its content, as read by id and as written by the article sync (027 ArticleSyncServiceImpl).
 */
@Data
public class ArticleDetail extends ArticleBaseInfo {

    private String content;
    private Long createTime;
}
