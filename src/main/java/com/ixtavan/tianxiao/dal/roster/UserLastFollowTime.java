package com.ixtavan.tianxiao.dal.roster;

import java.util.Date;

import lombok.Data;

/**
 * The time of the last follow-up comment on a clue (id) of an org.
 */
@Data
public class UserLastFollowTime {

    private Long id;

    private Long orgId;

    private Date lastFollowTime;
}
