package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.MediaTypeDto;

import java.util.List;

/**
 * The kinds of content (constant.MediaType) an org can put in its menu (type 1) or auto replies (type 2).
 */
public interface MediaTypeService {

    List<MediaTypeDto> listMediaTypeDto(int type, int orgId);
}
