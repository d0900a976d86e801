/*
 * Maps each WeChat menu button type to the lowercase string that names it.
 */
package com.ixtavan.tianxiao.sal.wechat.constant.custommenu;

/**
 * 微信菜单按钮类型
 *
 */
public enum WechatMenuBtnType {
    /**
     * 点击事件
     */
    CLICK("click"),
    /**
     * 链接
     */
    VIEW("view"),
    /**
     * 扫描推送
     */
    SCANCODE_PUSH("scancode_push"),
    /**
     * 扫描推送等待
     */
    SCANCODE_WAITMSG("scancode_waitmsg"),
    /**
     * 拍照发图
     */
    PICSYSPHOTO("pic_sysphoto"),
    /**
     * 拍照或相册发图
     */
    PIC_PHOTO_OR_ALBUM("pic_photo_or_album"),
    /**
     * 微信相册发图
     */
    PIC_WIXIN("pic_weixin"),
    /**
     * 地理位置
     */
    LOCATION_SELECT("location_select"),
    /**
     * 图片素材
     */
    MEDIA_ID("media_id"),
    /**
     * 回复图文消息
     */
    VIEW_LIMITED("view_limited");

    /**
     * Set once by the constructor and returned by getValue; for example, PIC_PHOTO_OR_ALBUM gives
     * "pic_photo_or_album". The constant name can differ from the string, as with PICSYSPHOTO and
     * "pic_sysphoto".
     */
    private String value;

    WechatMenuBtnType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
