/*
 * Maps one row of tx_permission in the yunying catalog: a permission definition with its own code,
 * a parent code, a type, a device type and a url. Lombok's @Data supplies getters, setters, equals
 * and hashCode.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A permission definition (menu/function) with its code and parent code.
 */
@Data
@Entity
@Table(name = "tx_permission", catalog = "yunying")
public class TXPermission {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "code")
    private Long code;

    /**
     * pCode holds the parent's code, not its id, so parent links are followed through code.
     */
    @Column(name = "p_code")
    private Long pCode;

    @Column(name = "name")
    private String name;

    @Column(name = "p_type")
    private Integer pType;

    @Column(name = "device_type")
    private Integer deviceType;

    @Column(name = "url")
    private String url;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
