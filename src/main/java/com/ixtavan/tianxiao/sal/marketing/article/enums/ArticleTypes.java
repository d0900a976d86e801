/*
 * Fixed catalogue of article categories, each pairing a numeric code with a Chinese label; the
 * codes run 1 to 9, then 11.
 */
package com.ixtavan.tianxiao.sal.marketing.article.enums;

public enum ArticleTypes {

    EDUCATION(1, "教育"), 
    HEALTH(2, "健康"), 
    CAREER(3, "职场"), 
    CREATIVE(4, "创意"), 
    CULTURE(5, "文化"), 
    TRAVEL(6, "旅行"), 
    LIFE(7, "生活"),
    EMOTION(8, "情感"), 
    SCIENCE(9, "科技"), 
    FASHION(11, "时尚");

    /**
     * This code is the value TouTiaoArticleEnum stores for each label, which getCategory returns.
     */
    public int code;
    public String desc;

    private ArticleTypes(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
