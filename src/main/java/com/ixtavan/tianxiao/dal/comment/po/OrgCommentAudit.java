/*
 * Maps one row of the tts org comment totals table, where fields come in pairs: each *All column
 * holds the all-time figure beside its recent-period counterpart. Lombok @Data generates the
 * getters, setters, equals and hashCode.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * Comment score totals of an org (over a recent period and over all time).
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_comment_audit", catalog = "tts")
public class OrgCommentAudit {

    /**
     * Marked as generated, so a new row is saved with id left unset.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "area_id")
    private Long areaId;

    /**
     * Scores are Double while totals and counts are Long, so the two kinds are not interchangeable
     * without conversion.
     */
    @Column(name = "score")
    private Double score;

    @Column(name = "score_all")
    private Double scoreAll;

    @Column(name = "total_score")
    private Long totalScore;

    @Column(name = "total_score_all")
    private Long totalScoreAll;

    @Column(name = "comment_count")
    private Long commentCount;

    @Column(name = "comment_count_all")
    private Long commentCountAll;

    @Column(name = "update_time")
    private Date updateTime;

}
