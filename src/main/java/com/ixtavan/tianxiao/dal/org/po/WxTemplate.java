/*
 * Maps a wx_template row in the yunying catalog, with Lombok @Data generating the accessors; the
 * row has no org id and no update_time.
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
 * A WeChat template message kind.
 */
@Data
@Entity
@Table(name = "wx_template", catalog = "yunying")
public class WxTemplate {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * The String code that WxTemplateConfig rows repeat in their own templateCode to refer to this
     * kind.
     */
    @Column(name = "template_code")
    private String templateCode;

    @Column(name = "name")
    private String name;

    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

}
