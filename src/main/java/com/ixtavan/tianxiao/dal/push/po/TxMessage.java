/*
 * Maps one row of the tx_message table in the yunying catalog, holding a chat message's type, its
 * sender and receiver ids and roles, the consult type, creation time, text content and org id,
 * with Lombok generating the accessors.
 */
package com.ixtavan.tianxiao.dal.push.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * 
 * 数据类,对应数据库,客户端和服务端数据interface定义
 */
@Data
@Entity
@Table(name = "tx_message", catalog = "yunying")
public class TxMessage {

    /**
     * The id is marked as a generated value rather than being assigned by this class.
     */
    @Id
    @GeneratedValue
    private long   id;

    @Column
    private int    msgType; // 消息类型
    @Column
    private long   senderId; // 发送用户id
    /**
     * This id is boxed, unlike the other ids, so a message can carry no sender number at all.
     */
    @Column
    private Long   senderNumber; // 发送用户number
    @Column(name = "sender_role")
    private int    senderRole; // 发送用户role
    @Column
    private long   receiverId; // 接收用户id
    @Column(name = "receiver_role")
    private int    receiverRole;// 接受用户role
    @Column(name = "consult_type")
    private int    consultType;   // 咨询类型
    @Column
    private Date   createTime; // 消息创建时间
    @Column(name = "content")
    private String content;   //消息内容 
    @Column
    private long   orgId;  // 机构id
    
}
