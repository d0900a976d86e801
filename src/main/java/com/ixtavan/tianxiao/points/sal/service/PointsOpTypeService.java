package com.ixtavan.tianxiao.points.sal.service;

import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.IdAndNameDto;

import java.util.List;

/**
 * Operation types belong to the login user's client. A name may exist only once per client.
 */
public interface PointsOpTypeService {

    /**
     * 新增或者更新积分操作类型
     * @param id 积分操作类型id
     * @param name 积分操作名称
     * @param token 登录用户信息
     */
    public void saveOrUpdate(Long id, String name, BaseLoginUser token);

    /**
     * 逻辑删除类别
     * @param id
     */
    public void del(long id, BaseLoginUser token);
    
    /**
     * 获取机构下所有积分操作类型
     * @param token 登录用户信息
     * @return 对应的积分操作信息列表
     */
    public List<IdAndNameDto> getAll(BaseLoginUser token);

}
