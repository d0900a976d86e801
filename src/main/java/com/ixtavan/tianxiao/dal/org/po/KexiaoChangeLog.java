/*
 * Maps one row of yunying.tx_kexiao_change_log. An event has only an org, a type, its JSON details
 * and a creation time, with no update time.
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
 * An event that changes class-hour consumption; info holds the event details as JSON.
 */
@Data
@Entity
@Table(name = "tx_kexiao_change_log", catalog = "yunying")
public class KexiaoChangeLog {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "event_type")
    private Integer eventType;

    /**
     * info is kept as a String, so this class neither parses nor checks the JSON.
     */
    @Column(name = "info")
    private String info;

    @Column(name = "create_time")
    private Date createTime;

}
