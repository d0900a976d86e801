package com.ixtavan.tianxiao.biz.consult.user.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A clue's detail with its custom fields (copied from ConsultUserInfo) and the time of its last follow record.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ConsultUserResponse extends ConsultUserInfo {
    private Long lastFollowDate;
}
