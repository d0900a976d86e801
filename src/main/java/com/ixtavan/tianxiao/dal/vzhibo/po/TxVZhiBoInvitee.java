/*
 * Maps one row of yunying.tx_vzhibo_invitee through the sqlbuilder annotations with Lombok @Data
 * accessors.
 */
package com.ixtavan.tianxiao.dal.vzhibo.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A user invited into a micro-live lesson by scanning an inviter's card.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_invitee", catalog = "yunying")
public class TxVZhiBoInvitee {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * sceneId with openId is the pair getBySceneIdAndOpenId looks up.
     */
    @Column(name = "scene_id")
    private Integer sceneId;

    @Column(name = "open_id")
    private String openId;

    /**
     * The open id of the card owner who invited this user.
     */
    @Column(name = "inviter_open_id")
    private String inviterOpenId;

    /**
     * getMaxInviteNumInviter sorts a scene's rows by this, highest first, and takes the top one.
     */
    @Column(name = "invite_num")
    private Integer inviteNum;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
