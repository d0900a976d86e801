/*
 * Maps yunying.tx_help_center_template rows, each a title, its content text and an isdel value.
 * Lombok supplies accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.helpcenter.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_help_center_template", catalog = "yunying")
public class TxHelpCenterTemplate {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "title")
    private String title;

    /**
     * The content is held as a single String value.
     */
    @Column(name = "content")
    private String content;

    @Column(name = "isdel")
    private Integer isdel;
}
