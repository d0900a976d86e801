package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.dal.finance.po.OrgBankCard;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgBankCardDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgBankInfoDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.DrawCashRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxSuggestBankDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxWithdrawBankDto;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Bank card binding, pay password and cash withdrawal for an organisation. Every call can throw
 * IOException as well as BussinessException, so callers handle both. Card checking is two steps:
 * sendSMS sends a code to the phone tied to the card, then verifyCard takes the code the user
 * typed. drawCashCount is described as a monthly count, but the month is not fixed here; the
 * caller passes the start and end times as strings. Pay password checks go through checkPassword,
 * and isPayPwdExist tells whether one has been set.
 */
public interface TxBankCardService {

    /**
     * 获得通用银行
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    List<OrgBankInfoDto> commonBanks() throws BussinessException, IOException;

    /**
     * 获得用户绑定的提现银行信息
     * @param orgId
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    TxWithdrawBankDto getOrgBankInfo(Long orgId) throws BussinessException, IOException;

    /**
     * 根据借记卡获得建议绑定的银行信息
     * @param cardNo
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    TxSuggestBankDto suggestBank(String cardNo) throws BussinessException, IOException;

    /**
     * 绑定借记卡
     * @param orgBankCard
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    boolean bindCotCard(OrgBankCard orgBankCard) throws BussinessException, IOException;

    /**
     * 删除绑定的银行卡
     * @param orgId
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    boolean unBindOrgCard(Long orgId) throws BussinessException, IOException;

    /**
     * 验证支付密码是否正确
     * @param orgId
     * @param password
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    boolean checkPassword(Long orgId, String password) throws BussinessException, IOException;

    /**
     * 设置支付密码
     * @param orgId
     * @param password
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    boolean setPassword(Long orgId, String password) throws BussinessException, IOException;

    /**
     * 借记卡验证，预留手机号发
     * @param orgBankCardDto
     */
    Map<String,String> sendSMS(OrgBankCardDto orgBankCardDto) throws  BussinessException, IOException;

    /**
     * 输入手机验证码验证卡号
     * @param orgBankCardDto
     * @throws BussinessException
     * @throws IOException
     */
    void verifyCard(OrgBankCardDto orgBankCardDto) throws BussinessException, IOException;

    /**
     * 提现至绑定的借记卡中
     * @param request
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    String drawCash(DrawCashRequest request) throws BussinessException, IOException;

    /**
     * 查询当月提现次数
     * @param orgId
     * @param startTime
     * @param endTime
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    int drawCashCount(Long orgId, String startTime, String endTime) throws BussinessException, IOException;

    /**
     * 是否设置提现密码
     * @param orgId
     * @return
     * @throws BussinessException
     * @throws IOException
     */
    boolean isPayPwdExist(Long orgId) throws BussinessException, IOException;
}
