package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.sal.wx.model.ValidateCodeSend;
import com.ixtavan.tianxiao.sal.wx.result.ValidateCodeSendResult;

/**
 * Both methods report their outcome as numeric codes in ValidateCodeSendResult. The two code sets
 * differ: create uses 0 and negatives, check uses 0 to 5.
 */
public interface ValidateCodeService {

    /**
     * 为额外业务创建验证码
     * 如果为验证码找到了可重用的ValidateCode实体记录则直接更新之，否则重新创建
     * 如果在一个指定时间内发送验证码超过一定次数则不允许再次发送(这里仅根据创建时间来统计, 而非根据验证码验证成功与否来统计)
     *
     * @return errorCode 0, 成功，继续
     * -4  业务处理异常
     * -3  发生异常
     * -2 已过有效发送天数
     * -1 发送数量超过最大数量
     */
    ValidateCodeSendResult createAndSendCheckCode(ValidateCodeSend vcs, boolean sendCode);

    /**
     * 校验并修改状态
     * @return 0, 正确，1, id为空, 2, 错误的code , 3 已经使用了 , 4 没有这个验证码实体 ,5过期了,不能用
     */
    ValidateCodeSendResult check(ValidateCodeSend vcs, String code);
}
