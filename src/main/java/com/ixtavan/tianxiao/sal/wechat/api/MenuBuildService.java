package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.menu.MenuBuildResult;

/**
 * 微信服务器按照默认菜单自动创建公众号自定义菜单
 */
public interface MenuBuildService {

    /**
     * 检查公众号菜单构建的相关信息
     *
     * @param orgId 机构id
     * @return 构建信息检查结果
     */
    MenuBuildResult checkMenuInfo(Integer orgId);

    /**
     * 自动创建微信自定义菜单
     *
     * @param orgId 机构id
     * @return 包含检查结果的菜单构建结果
     */
    MenuBuildResult autoBuild(Integer orgId);

}
