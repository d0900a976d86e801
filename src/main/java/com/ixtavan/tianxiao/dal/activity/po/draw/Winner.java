/*
 * Maps a winning record of yunying.tx_activity_draw_winner onto a Lombok @Data bean: activity,
 * prize grade and name, the winner's WeChat identity, contact details and check-in time.
 */
package com.ixtavan.tianxiao.dal.activity.po.draw;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_activity_draw_winner", catalog = "yunying")
public class Winner {

    /**
     * The property drawId maps to column id, the row's own generated key, so conditions on it must
     * name drawId.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long drawId;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "grade")
    private Integer grade;

    /**
     * The prize name is stored on the row itself rather than as a prize id, so reading it needs no
     * join.
     */
    @Column(name = "prize_name")
    private String prizeName;

    @Column(name = "wechat_open_id")
    private String wechatOpenId;

    @Column(name = "nick_name")
    private String nickName;

    @Column(name = "name")
    private String name;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "address")
    private String address;

    @Column(name = "user_info")
    private String userInfo;

    /**
     * checkInTime is a nullable Date column separate from createTime.
     */
    @Column(name = "check_in_time")
    private Date checkInTime;

    @Column(name = "create_time")
    private Date createTime;
}
