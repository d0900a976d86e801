package com.ixtavan.tianxiao.sal.marketing.commons.dtos;

/**
 * MNS消息体的dto统一接口
 */
public interface MnsDto {
}
