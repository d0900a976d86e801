/*
 * Maps a wx_room_user_count row in the yunying catalog, a Long user count for one room of an org,
 * with Lombok @Data generating getters, setters and value equality.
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
 * Users (concurrent seats) counted for a live room of an org.
 */
@Data
@Entity
@Table(name = "wx_room_user_count", catalog = "yunying")
public class WxRoomUserCount {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * A Long room id; the class does not link it to a WxLiveRoom row.
     */
    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "user_count")
    private Long userCount;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
