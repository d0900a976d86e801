/*
 * Maps a wx_cloud_source row in the yunying catalog, linking an org's file record to its id on the
 * cloud platform, together with its name, type, size and several Integer flags. Lombok @Data
 * generates the accessors, equals and hashCode.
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
 * A media file (video ...) of an org kept on the cloud video platform (cloudId).
 */
@Data
@Entity
@Table(name = "wx_cloud_source", catalog = "yunying")
public class WxCloudSource {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "cloud_id")
    private Long cloudId;

    @Column(name = "biz_type")
    private Integer bizType;

    @Column(name = "source_type")
    private Integer sourceType;

    @Column(name = "name")
    private String name;

    @Column(name = "tag")
    private String tag;

    /**
     * Free text, separate from the Integer sourceType and bizType codes above.
     */
    @Column(name = "content_type")
    private String contentType;

    @Column(name = "remark")
    private String remark;

    /**
     * A Long, so sizes beyond the Integer limit of 2,147,483,647 still fit.
     */
    @Column(name = "size")
    private Long size;

    /**
     * status, forbidden, visible and isDel are independent Integer flags; the class keeps no rule
     * between them.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "forbidden")
    private Integer forbidden;

    @Column(name = "visible")
    private Integer visible;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
