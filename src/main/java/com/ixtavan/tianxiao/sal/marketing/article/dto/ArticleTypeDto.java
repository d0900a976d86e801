package com.ixtavan.tianxiao.sal.marketing.article.dto;

import lombok.Data;

/**
 * An article category (ArticleTypes): its code and name.
 */
@Data
public class ArticleTypeDto {
    private Integer code;
    private String desc;
}
