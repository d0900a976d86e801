package com.ixtavan.tianxiao.biz.dto.request;

/**
 * The request of a times-card (次卡) purchase, detail or history; TimesCardService has no implementation.
 */
public class TimesCardRequest {
}
