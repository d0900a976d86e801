/*
 * Holds one row of callservice_info in the yunying catalog, with Lombok @Data supplying the
 * accessors, equals, hashCode and toString. Only callSubscriber names its column; the other fields
 * carry a bare @Column, so the sqlbuilder mapping decides their column names.
 */
package com.ixtavan.tianxiao.dal.callservice.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

@Data
@Entity
@Table(name = "callservice_info", catalog = "yunying")
public class CallServiceInfo {

    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "call_subscriber")
    private Long callSubscriber;

    @Column
    private Long calledParty;

    @Column
    private String callSubscriberNum;

    @Column
    private String calledPartyNum;

    @Column
    private String uniqueId;

    @Column
    private Integer status;

    @Column
    private Integer result;

    @Column
    private Integer cdrStatus;

    @Column
    private Date createTime;

    @Column
    private Date updateTime;

    @Column
    private Date callStart;

    @Column
    private Date callEnd;

    /**
     * This is a primitive int, so it defaults to 0 and cannot hold null, unlike the wrapper-typed
     * fields.
     */
    @Column
    private int duration;

    @Column
    private String month;

    @Column
    private Long storageId;

    @Column
    private Integer callType;

    /**
     * It starts as an empty string, so a freshly built object has a non-null callback until a
     * setter replaces it.
     */
    @Column
    private String callback = "";

}
