/*
 * Maps a row of yunying.tx_activity_upload_record onto a Lombok @Data bean, pairing a uid string
 * with a url and a creation time.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_activity_upload_record", catalog = "yunying")
public class UploadRecord {

    /**
     * This generated Long is the row key; uid is a separate String column, not this key.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "uid")
    private String uid;

    @Column(name = "url")
    private String url;

    @Column(name = "create_time")
    private Date createTime;
}
