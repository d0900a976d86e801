/*
 * Maps a row of tts.org_time_span through the ttsDataSource bean: an org's stored start and end
 * time of day. It has a create time but no update time.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.sql.Time;
import java.util.Date;
import lombok.Data;

/**
 * A lesson time span an org keeps as a template.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_time_span", catalog = "tts")
public class OrgTimeSpan {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * java.sql.Time holds a time of day, so a span is not tied to a date, and this class does not
     * check that endTime comes after startTime.
     */
    @Column(name = "start_time")
    private Time startTime;

    @Column(name = "end_time")
    private Time endTime;

    @Column(name = "create_time")
    private Date createTime;

}
