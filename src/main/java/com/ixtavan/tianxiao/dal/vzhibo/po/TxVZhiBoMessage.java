/*
 * Maps one row of yunying.tx_vzhibo_message through the sqlbuilder annotations with Lombok @Data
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
 * A chat message of a micro-live lesson.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_message", catalog = "yunying")
public class TxVZhiBoMessage {

    /**
     * TxVZhiBoMessageDaoImpl pages and orders messages by this id.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "lesson_id")
    private Integer lessonId;

    /**
     * Every list read in TxVZhiBoMessageDaoImpl filters on this, so each area type of a lesson is
     * its own message list.
     */
    @Column(name = "area_type")
    private Integer areaType;

    /**
     * A MessageTypeEnums code, among those for which isDbMsgType is true.
     */
    @Column(name = "msg_type")
    private Integer msgType;

    /**
     * getByUniqueId and deleteByUniqueIdsAndAreaType find messages by this.
     */
    @Column(name = "unique_id")
    private String uniqueId;

    @Column(name = "student_id")
    private Long studentId;

    /**
     * Property openid, all lower case, unlike openId elsewhere; builder conditions must use this
     * exact name.
     */
    @Column(name = "openid")
    private String openid;

    @Column(name = "nickname")
    private String nickname;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "content")
    private String content;

    @Column(name = "url")
    private String url;

    @Column(name = "storage_id")
    private Long storageId;

    @Column(name = "width")
    private Integer width;

    @Column(name = "height")
    private Integer height;

    @Column(name = "duration")
    private Integer duration;

    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "create_time")
    private Date createTime;

}
