/*
 * Declares per-org key-value configuration. Entries can be read by one key, by a set of keys, by a
 * key prefix or by a list of enum keys. They are written singly or as a whole map. The two
 * wxConfigList2Map helpers flatten fetched entries into a key-to-value map, optionally limited to
 * given keys.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxConfig;
import com.ixtavan.tianxiao.sal.wx.enums.ConfigKeyEnum;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WxConfigService {
    
    public List<WxConfig> queryAllByOrgId(Long orgId);
    
    public List<WxConfig> queryAllByConfigKey(ConfigKeyEnum configKeyEnum);
    
    public WxConfig getByKey(Long orgId, ConfigKeyEnum configKeyEnum);
    
    public String getValueByKey(Long orgId, ConfigKeyEnum configKeyEnum);
    
    public void save(WxConfig wxConfig);
    
    public List<WxConfig> queryByKeys(Long orgId, Collection<String> configKeys);
    
    public List<WxConfig> queryByKeyPrefix(Long orgId, String prefix);
    
    /**
     * orgId is passed separately, so the map holds only config keys and their values.
     */
    public void batchSave(Long orgId, Map<String, String> orgConfigMap);

    /**
     * 获取空间下指定前缀的配置项，返回List
     *
     * @param OrgId
     * @param keyPrefixValues 注意此列表中的值需保证正确性，若为字段首字母大写，需用枚举中的key名
     * @return
     */
    public List<WxConfig> batchQueryByConfigKeyList(Long OrgId, List<ConfigKeyEnum> keyPrefixValues);

    /**
     * 获取空间下指定前缀的配置项，返回Map
     *
     * @param OrgId
     * @param keyPrefixValues 注意此列表中的值需保证正确性，若为字段首字母大写，需用枚举中的key名
     * @return
     */
    public Map<String, String> batchQueryMapByConfigKeyList(Long OrgId, List<ConfigKeyEnum> keyPrefixValues);

    Map<String, String> wxConfigList2Map(List<WxConfig> configList);

    Map<String, String> wxConfigList2Map(List<WxConfig> configList, Collection<String> filterKeys);
}
