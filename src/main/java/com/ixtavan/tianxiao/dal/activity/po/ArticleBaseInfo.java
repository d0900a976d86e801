package com.ixtavan.tianxiao.dal.activity.po;

import lombok.Data;

/**
 * A marketing article of the MongoDB collection "article" (036 ArticleBaseInfoDao); id is the hex of its _id.
 */
@Data
public class ArticleBaseInfo {

    private String id;
    private String articleTitle;
    private String abstractContent;
    private String articleImg;
    private String articleUrl;
    private Integer category;
    private String pushTime;
    private String thumbUpCount;
    private String visitCount;
    private String thumbUpRate;
    private String author;
}
