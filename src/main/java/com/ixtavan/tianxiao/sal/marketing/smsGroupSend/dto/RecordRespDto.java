package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto;

import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.util.GenericsUtils;

/**
 * Limits of the marketing SMS: system_limit is what an org may send per month
 * (constant.properties system.batch.send.count.limit, 1000 when unset).
 */
public class RecordRespDto {

    public static final int system_limit = Integer.parseInt(
            GenericsUtils.isNullOrEmpty(Config.SYSTEM_BATCH_SEND_COUNT_LIMIT) ? "1000" : Config.SYSTEM_BATCH_SEND_COUNT_LIMIT);
}
