package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxBanner;

import java.util.List;

/**
 * Banner records are scoped by orgId. updateBannerInfo and updateStatusAndSort each change only
 * their own fields, so a full edit needs both calls.
 */
public interface WxBannerService {
    /**
     * 增加一条轮播记录
     * @param wxBanner
     */
    public void save(WxBanner wxBanner);

    /**
     * 更新轮播图信息，仅包括链接跳转类型及对应id
     * @param wxBanner
     */
    public void updateBannerInfo(WxBanner wxBanner);

    /**
     * 更新轮播位置和展示状态
     * @param wxBanner
     */
    public void updateStatusAndSort(WxBanner wxBanner);


    /**
     * 批量修改轮播位置, 根据传入顺序依次赋值
     * @param orgId
     * @param bannerIdList
     */
    public void batchSort(Long orgId, List<Long> bannerIdList);

    /**
     * 查询所有轮播信息
     * @param orgId
     * @param status
     * @return
     */
    public List<WxBanner> listAllByOrgIdAndStatus(Long orgId, Integer status);

    /**
     * 删除一条轮播记录
     * @param orgId
     * @param bannerId
     */
    public void deleteBanner(Long orgId, Long bannerId);

}
