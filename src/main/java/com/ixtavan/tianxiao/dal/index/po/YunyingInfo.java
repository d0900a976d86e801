/*
 * Maps a row of yunying.tx_yunying_info, a generated Long key plus a text content and its creation
 * time, with accessors generated by Lombok's @Data.
 */
package com.ixtavan.tianxiao.dal.index.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_yunying_info", catalog = "yunying")
public class YunyingInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * Free text with no structure imposed by this class.
     */
    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;
}
