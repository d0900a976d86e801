/*
 * Maps yunying.tx_help_center rows. Each entry links to its parent through pid, belongs to one tab
 * and can carry a template id.
 */
package com.ixtavan.tianxiao.dal.helpcenter.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * An entry of the help centre tree (pid 0 at the top), on one tab (tabIndex).
 */
@Data
@Entity
@Table(name = "tx_help_center", catalog = "yunying")
public class TxHelpCenter {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * pid holds the parent entry's id, and 0 marks an entry at the top.
     */
    @Column(name = "pid")
    private Integer pid;

    @Column(name = "tab_index")
    private Integer tabIndex;

    @Column(name = "title")
    private String title;

    @Column(name = "template_id")
    private Integer templateId;

    @Column(name = "isdel")
    private Integer isdel;
}
