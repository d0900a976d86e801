/*
 * Row of the yunying template table read by TxCustomFastCommentDaoImpl, which filters by orgId,
 * orders by sort then id, and matches comment text exactly.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A quick-comment template an org defines.
 */
@Data
@Entity
@Table(name = "tx_custom_fast_comment", catalog = "yunying")
public class TxCustomFastComment {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "comment")
    private String comment;

    /**
     * Nothing here keeps sort unique; ties are broken by id when the DAO lists an org's templates.
     */
    @Column(name = "sort")
    private Integer sort;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
