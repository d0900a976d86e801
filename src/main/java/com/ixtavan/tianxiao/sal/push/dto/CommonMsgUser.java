package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;

import lombok.Data;

/**
 * A message party set field by field (the system user, a staff sender).
 */
@Data
public class CommonMsgUser implements MsgUser {

    private Long userId;

    private Long number;

    private Long cascadeId;

    private UserRoleEnum role;

    private MsgUserRole msgUserRole;

    private int intentLevel;

    private String mobile;

    private String name;
}
