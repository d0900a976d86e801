package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * The highest number of users at once in an org's live rooms (roomId 0: all rooms) for a day (recordTime).
 */
@Data
@Entity
@Table(name = "wx_live_room_record", catalog = "yunying")
public class WxLiveRoomRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "max_num")
    private Integer maxNum;

    @Column(name = "record_time")
    private Date recordTime;

    @Column(name = "create_time")
    private Date createTime;

}
