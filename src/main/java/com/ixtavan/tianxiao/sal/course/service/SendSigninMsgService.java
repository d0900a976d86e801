/*
 * Declares one no-argument task that sends sign-in messages.
 */
package com.ixtavan.tianxiao.sal.course.service;

/**
 * 服务接口
 */
public interface SendSigninMsgService {

    void sendSignInMessageTask();

}
