package com.ixtavan.tianxiao.biz.consult.dto.response;

import lombok.Data;

/** Only named by an interface that nothing implements or calls (ConsultMsgService / BizActivityService); no members are used. */
@Data
public class ActivityInfo {
}
