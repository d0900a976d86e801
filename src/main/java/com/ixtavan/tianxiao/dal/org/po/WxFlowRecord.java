/*
 * Maps a wx_flow_record row in the yunying catalog, holding one day's traffic and play counts. It
 * has no update_time column. Lombok @Data generates the accessors.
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
 * Daily video traffic of a cloud source (sourceType 1) or of an org in total (sourceType 2, sourceId = org id); date is "yyyy-MM-dd".
 */
@Data
@Entity
@Table(name = "wx_flow_record", catalog = "yunying")
public class WxFlowRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "source_id")
    private Long sourceId;

    @Column(name = "source_type")
    private Integer sourceType;

    /**
     * Held as text. In the fixed year-month-day form, string order matches time order, so
     * comparing the text sorts the days correctly.
     */
    @Column(name = "date")
    private String date;

    /**
     * These counters are Long, so totals beyond the Integer limit fit.
     */
    @Column(name = "flow")
    private Long flow;

    @Column(name = "play_count")
    private Long playCount;

    @Column(name = "complete_count")
    private Long completeCount;

    @Column(name = "play_length")
    private Long playLength;

    @Column(name = "create_time")
    private Date createTime;

}
