/*
 * Maps one row of the tx_logstat_event table, in the db_statistics catalog, to a Lombok data
 * class. The sqlbuilder annotations mark each persisted field. The entity is bound to the
 * cdbDataSource bean, so it is read through that data source.
 */
package com.ixtavan.tianxiao.dal.export.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

@Data
@Entity(dataSourceBeanName = "cdbDataSource")
@Table(name = "tx_logstat_event", catalog = "db_statistics")
public class TXLogstatEvent {
    @Id
    @GeneratedValue
    @Column
    private long id;

    @Column
    private Long eventTime;
    @Column
    private String statisticId;
    @Column
    private Long userNumber;
    @Column
    private Long userId;
    @Column
    private Long roleId;
    @Column
    private Integer roleType;
    @Column
    private Integer dataAccountType;
    @Column
    private String mobile;
    @Column
    private String appTerminal;
    @Column
    private String deviceId;
    @Column
    private String appTest;
    @Column
    private String pt;
    @Column
    private String hour;

}
