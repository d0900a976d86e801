package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.exception.BussinessException;

import java.io.IOException;

/**
 * Sends and checks SMS verification codes for an organisation. Both calls return a String and can
 * fail with BussinessException or IOException.
 */
public interface PaySmsService {

    /**
     * 发送短信验证码
     * @param type
     * @param orgId
     * @throws BussinessException
     * @throws IOException
     */
	public String paySmsCode(int type, Long orgId) throws  BussinessException, IOException;
	
	/**
	 * 校验验证码
	 * @param code
	 * @param orgId
	 * @return
	 * @throws BussinessException
	 * @throws IOException
	 */
	public String checkCode(String code, Long orgId) throws BussinessException, IOException;
	
	
	
}
