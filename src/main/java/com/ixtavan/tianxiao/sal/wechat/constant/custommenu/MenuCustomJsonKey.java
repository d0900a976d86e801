/*
 * Holds the JSON field names used by the application's own menu format, which differ from WeChat's
 * names in WechatMenuJsonKey, for example "list" here versus "button" there.
 */
package com.ixtavan.tianxiao.sal.wechat.constant.custommenu;

public interface MenuCustomJsonKey {
    /**菜单按钮*/
    String BUTTON = "list";
    /**子按钮*/
    String SUB_BUTTON = "subButton";
    /**菜单名字*/
    String NAME = "name";
    /**点击事件类型*/
    String TYPE = "mediaType";
    /**跳转链接*/
    String URL = "url";
    /**菜单类型保存的内容*/
    String CONTENT = "content";
    /**多图文（表示只有一个图文或者没有图文）*/
    String NOTE = "note";
    /**素材mediaId*/
    String MEDIA_ID = "mediaId";
    /**点击事件的key*/
    String CLICK_KEY = "clickKey";
}
