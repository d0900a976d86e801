/*
 * Holds WeChat's JSON field names for menus, the counterparts of MenuCustomJsonKey's names.
 */
package com.ixtavan.tianxiao.sal.wechat.constant.custommenu;

public interface WechatMenuJsonKey {
    /**
     * Has no counterpart in MenuCustomJsonKey.
     */
    String MENU="menu";
    /**菜单按钮*/
    String BUTTON = "button";
    /**子按钮*/
    String SUB_BUTTON = "sub_button";
    /**菜单名字*/
    String NAME = "name";
    /**点击事件类型*/
    String TYPE = "type";
    /**跳转链接*/
    String URL = "url";
    /**点击事件的key*/
    String CLICK_KEY = "key";
    /**素材mediaId*/
    String MEDIA_ID = "media_id";
}
