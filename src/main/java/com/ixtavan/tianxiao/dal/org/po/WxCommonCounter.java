/*
 * Maps a wx_common_counter row of the yunying catalog: a Long value stored under a pair of String
 * keys, with Lombok @Data generating the accessors.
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
 * A counter identified by a main key and a second key.
 */
@Data
@Entity
@Table(name = "wx_common_counter", catalog = "yunying")
public class WxCommonCounter {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "main_key")
    private String mainKey;

    @Column(name = "second_key")
    private String secondKey;

    /**
     * A Long, so counts beyond the Integer limit fit; the class does no incrementing itself.
     */
    @Column(name = "value")
    private Long value;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
