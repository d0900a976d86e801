package com.ixtavan.tianxiao.biz.club.protocol;

import lombok.Data;

/**
 * The club level (OrgClubLevel code) of one org.
 */
@Data
public class GetSingleOrgClubLevelResponse {
    private Integer level;
}
