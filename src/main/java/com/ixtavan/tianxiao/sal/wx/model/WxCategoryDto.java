package com.ixtavan.tianxiao.sal.wx.model;

import lombok.Data;

/**
 * A category of the online school (WxCategoryService); no caller reads a member yet.
 */
@Data
public class WxCategoryDto {
}
