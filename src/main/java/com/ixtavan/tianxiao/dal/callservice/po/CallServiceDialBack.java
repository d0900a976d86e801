/*
 * Maps one row of the callservice_dial_back table in the yunying catalog to a plain object.
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString, and the sqlbuilder
 * annotations mark the generated key and name the column each field reads and writes.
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
@Table(catalog = "yunying", name = "callservice_dial_back")
public class CallServiceDialBack {
    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "from_mobile")
    private String fromMobile;

    @Column(name = "to_mobile")
    private String toMobile;

    @Column(name = "start")
    private Date start;

    @Column(name = "call_start")
    private Date callStart;

    @Column(name = "call_end")
    private Date callEnd;

    /**
     * This is a primitive int, so an unset duration is 0 and never null, while the other numeric
     * columns use nullable Integer.
     */
    @Column(name = "duration")
    private int duration;

    @Column(name = "unique_id")
    private String uniqueId;

    @Column(name = "customer_area_code")
    private String customerAreaCode;

    @Column(name = "call_type")
    private Integer callType;

    @Column(name = "bridge_cno")
    private String bridgeCno;

    @Column(name = "cs_role_id")
    private Integer csRoleId;

    @Column(name = "cdr_status")
    private Integer cdrStatus;

    @Column(name = "cdr_mark")
    private Integer cdrMark;

}
