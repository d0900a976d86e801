package com.ixtavan.tianxiao.sal.push.dto.newpush;

import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;

import lombok.Data;

/**
 * The other party of a message as the app shows it.
 */
@Data
public class UserResponse {

    private long userId;

    /** MsgUserRole value */
    private int userRole;

    private int userType;

    private String userTypeString;

    private String name;

    private String mobile;

    private String avatarUrl;

    /** A consult user by its id, name and mobile. */
    public static UserResponse getInstance(TxConsultUser user) {
        UserResponse response = new UserResponse();
        response.setUserId(user.getId());
        response.setName(user.getName());
        response.setMobile(user.getMobile());
        return response;
    }
}
