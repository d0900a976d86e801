/*
 * Builds one system-role CommonMsgUser once, when the class loads, and hands that same object to
 * every caller.
 */
package com.ixtavan.tianxiao.sal.push.utils;

import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.sal.push.dto.CommonMsgUser;

public class MsgUserFactory {

    private static CommonMsgUser SYS_USER = new CommonMsgUser();

    static {
        SYS_USER.setMsgUserRole(MsgUserRole.SYSTEM);
        SYS_USER.setCascadeId(-1L);
        SYS_USER.setUserId(100000000000L);
        SYS_USER.setNumber(-1L);

        SYS_USER.setName("系统");
    }

    /**
     * Returns the one shared instance, so any change a caller makes to it is seen by later
     * callers.
     */
    public static CommonMsgUser createSysUser() {
        return SYS_USER;
    }

}
