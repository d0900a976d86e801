package com.ixtavan.tianxiao.dal.storage.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A file stored on the main site (cdb): avatars and covers. Its URL is attach_url when set, else built from fid,
 * sn and mimetype (the extension) by StorageUtil.
 */
@Data
@Entity
@Table(name = "storage", catalog = "cdb")
public class Storage {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "fid")
    private String fid;

    @Column(name = "sn")
    private String sn;

    @Column(name = "mimetype")
    private String mimetype;

    @Column(name = "attach_url")
    private String attach_url;

    @Column(name = "create_time")
    private Date createTime;
}
