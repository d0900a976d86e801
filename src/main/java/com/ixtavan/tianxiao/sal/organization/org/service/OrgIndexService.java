package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.dto.OptionalParams;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBaseInfoModel;

import net.sf.json.JSONObject;

/**
 * render returns a net.sf.json JSONObject, while preview returns OrgBaseInfoModel, and refresh is
 * a boxed Boolean.
 */
public interface OrgIndexService {


    /**
     * 机构模板数据获取接口.
     *
     * @param orgId
     * @param refresh 是否重新加载模板展示信息
     * @return 模板展示信息
     */
    JSONObject render(Integer orgId, Boolean refresh, OptionalParams optionalParams);

    /**
     * 机构模板数据获取接口.
     *
     * @param orgId
     * @return 编辑中模板展示信息
     */
    OrgBaseInfoModel preview(Integer orgId, OptionalParams optionalParams);

}
