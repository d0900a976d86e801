package com.ixtavan.tianxiao.biz.club.protocol;

import java.util.Map;

import lombok.Data;

/**
 * Club levels (OrgClubLevel codes) by org number.
 */
@Data
public class GetBatchOrgClubLevelResponse {
    private Map<String, Integer> level;
}
