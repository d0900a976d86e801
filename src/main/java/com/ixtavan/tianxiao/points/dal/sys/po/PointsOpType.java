package com.ixtavan.tianxiao.points.dal.sys.po;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A points operation type (the reason of a points record) of a client; clientId 0 marks the types every client
 * has (id 1 is "系统", the one of records made from queue messages).
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "points_op_type", catalog = "yunying")
public class PointsOpType {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    @Column(name = "name")
    private String name;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * A new, not deleted type of the client.
     */
    public PointsOpType(long clientId, String name) {
        this.clientId = clientId;
        this.name = name;
        this.delStatus = DeleteStatus.NORMAL.getValue();
    }
}
