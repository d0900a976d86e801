package com.ixtavan.tianxiao.sal.wechat.dto.binding;

import lombok.Data;

/**
 * The official account an org has bound.
 */
@Data
public class BindingInfoDto {
}
