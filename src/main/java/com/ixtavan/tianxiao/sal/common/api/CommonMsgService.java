/*
 * Declares two send paths: one takes a SendMsgRequest and may throw MsgSendException, the other
 * sends an SMS from separate org, role, expiry, platform and user fields.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.exception.MsgSendException;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;

public interface CommonMsgService {

	boolean sendMsg(SendMsgRequest request) throws MsgSendException;

	/**
	 * Unlike sendMsg, this declares no checked exception, so its boolean is the only outcome a
	 * caller gets.
	 */
	boolean sendTxSms(Long orgId, Long org_number, Integer org_role_id, Long expire_time, Integer op_platform,
			TxSmsCodeType type, Long user_id, String mobilephone, String ext);
}
