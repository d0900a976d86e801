/*
 * Maps a wx_biz_schedule row in the yunying catalog: a job kind, the key it acts on, a due time
 * and a status. Lombok @Data generates the accessors.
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
 * A business job (of a BizScheduleType) to run for a business key at a scheduled time.
 */
@Data
@Entity
@Table(name = "wx_biz_schedule", catalog = "yunying")
public class WxBizSchedule {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * An Integer kind code and the Long bizKey together say what the job acts on; neither is
     * checked here.
     */
    @Column(name = "biz_type")
    private Integer bizType;

    @Column(name = "biz_key")
    private Long bizKey;

    @Column(name = "schedule_time")
    private Date scheduleTime;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
