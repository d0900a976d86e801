/*
 * Identifies a chat user by id, org number, cascade id and MsgUserRole, checks that this
 * combination is consistent, and expands the role into the ids of its whole role group.
 */
package com.ixtavan.tianxiao.dal.push.po;

import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 
 * 数据类,对应数据库,客户端和服务端数据interface定义
 */
@Data
public class UserIdentify {
    private long       userId;
    private Long       orgNumber;   // org他的number
    private Long       cascadeId;
    private MsgUserRole    userRole;
    private List<Integer> allRoleIds;

    public boolean validate() {
        // An org-side role other than HEADER needs a cascadeId: any non-HEADER org role with a
        // null cascadeId fails, while HEADER or a student role passes without one.
        if (MsgUserRole.getOrgUsers().contains(userRole) && userRole != MsgUserRole.HEADER && cascadeId == null) {
            return false;
        }
        return true;
    }

    /**
     * Ignores the stored allRoleIds field and derives the list from userRole; returns an empty
     * list if userRole is null.
     */
    public List<Integer> getAllRoleIds() {
        List<Integer> list = new ArrayList<>();
        if (userRole == null) {
            return list;
        }
        if (MsgUserRole.isStu(userRole.getValue())) {
            // The loop variable shadows the userRole field; the group check above has already read
            // the field.
            for (MsgUserRole userRole : MsgUserRole.getStuUsers()) {
                list.add(userRole.getValue());
            }
        }
        if (MsgUserRole.isOrg(userRole.getValue())) {
            for (MsgUserRole userRole : MsgUserRole.getOrgUsers()) {
                list.add(userRole.getValue());
            }
        }
        return list;
    }
}
