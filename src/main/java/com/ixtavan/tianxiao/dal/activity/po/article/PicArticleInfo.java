/*
 * Maps yunying.tx_activity_pic_article rows onto a Lombok @Data bean that holds only a key, a
 * title and a creation time.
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
@Table(name = "tx_activity_pic_article", catalog = "yunying")
public class PicArticleInfo {

    /**
     * The key property is picArticleId over column id, so builder conditions must name
     * picArticleId.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long picArticleId;

    @Column(name = "title")
    private String title;

    @Column(name = "create_time")
    private Date createTime;
}
