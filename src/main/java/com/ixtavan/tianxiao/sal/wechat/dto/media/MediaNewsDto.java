package com.ixtavan.tianxiao.sal.wechat.dto.media;

import lombok.Data;

/**
 * A news (图文) material of an org's official account.
 */
@Data
public class MediaNewsDto {
}
