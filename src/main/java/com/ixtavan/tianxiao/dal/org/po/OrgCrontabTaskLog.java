/*
 * Maps one row of yunying.org_crontab_task_log, which lets a scheduled task pick up where it
 * stopped: the task reads value, handles the ids after it, then stores the new last id and time.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * Progress of a scheduled task by name: when it last ran and the last id it handled.
 */
@Data
@Entity
@Table(name = "org_crontab_task_log", catalog = "yunying")
public class OrgCrontabTaskLog {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * The name is the lookup key; this class does not force it to be unique.
     */
    @Column(name = "task_name")
    private String taskName;

    @Column(name = "execute_time")
    private Date executeTime;

    /**
     * A Long, so it can hold the last handled id; null means no progress has been saved yet.
     */
    @Column(name = "value")
    private Long value;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
