package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.biz.constants.BindCardOpType;
import com.ixtavan.tianxiao.dal.finance.po.OrgBankCard;

import java.io.IOException;

/**
 * Organization bank card operations. bindCorBank declares IOException, a checked exception, so
 * every caller must catch or rethrow it.
 */
public interface BankCardService {
	/**
	 * 老机构绑定银行卡
	 * */
	public void bindCorBank(Long orgId,OrgBankCard orgBankCard) throws IOException;

	/**
	 * 发送消息
	 * @param orgId 机构id
	 * @param operation 操作类型1 老机构绑定银行卡， 2添加新银行卡
	 * @param cardNo 银行卡号
	 * @param step
	 * */
	public boolean sendBindCardSms(Long orgId, BindCardOpType operation, String cardNo,String step);
}
