/*
 * Sets and reads one integer message switch for each user id and user type.
 */
package com.ixtavan.tianxiao.sal.push.service;

public interface PushSettingService {

    public void setMsgSwitch(Long userId, Integer userType, int status);

    public int getMsgSwitch(Long userId, Integer userType);

}
