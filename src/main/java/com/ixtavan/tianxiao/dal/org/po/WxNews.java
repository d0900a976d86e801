/*
 * Maps a wx_news row of the yunying catalog: an article filed under a category, with a cover, rich
 * text, a status and a publish time. Lombok @Data generates the accessors and value equality.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A news article of an org's micro-school.
 */
@Data
@Entity
@Table(name = "wx_news", catalog = "yunying")
public class WxNews {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "category_id")
    private Long categoryId;

    @Column(name = "title")
    private String title;

    @Column(name = "cover_id")
    private Long coverId;

    @Column(name = "rich_content")
    private String richContent;

    /**
     * An Integer, while the other ids in this class are Long.
     */
    @Column(name = "operator_id")
    private Integer operatorId;

    @Column(name = "status")
    private Integer status;

    /**
     * Kept apart from createTime, so the two times may differ.
     */
    @Column(name = "publish_time")
    private Date publishTime;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
