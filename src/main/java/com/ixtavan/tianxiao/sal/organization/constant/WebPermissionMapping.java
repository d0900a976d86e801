/*
 * Holds two static lookup tables that turn an original permission code into the permission codes
 * it grants: one for the PC web side and one for the app side. The static initializer fills both
 * tables once, when the class is first loaded, and callers read them through the public fields.
 * Most entries map a code to itself, but in the app table a few codes expand into several granted
 * codes.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

public class WebPermissionMapping {
    //key:原始权限码;  value:权限码
    public static Multimap<Long, Long> pcCodeMapping = ArrayListMultimap.create();
    /**
     * App table. It works like the PC table but has some one-to-many keys, and ArrayListMultimap
     * keeps each key's values in insertion order.
     */
    public static Multimap<Long, Long> appCodeMapping = ArrayListMultimap.create();
    static {
        // Within one key, the order of the puts decides the order of that key's list; across
        // different keys, the order of the puts has no effect on lookups.
        pcCodeMapping.put(TXPermissionConstant.ACCOUNT_SETTING.getCode(), TXPermissionConstant.ACCOUNT_SETTING.getCode());
        pcCodeMapping.put(TXPermissionConstant.CAMPUS_SETTING.getCode(), TXPermissionConstant.CAMPUS_SETTING.getCode());
        pcCodeMapping.put(TXPermissionConstant.ZIJIN.getCode(), TXPermissionConstant.ZIJIN.getCode());

        // FENPEI_XIANSUO and DAOCHU_XIANSUO are put only in the PC table, so looking them up in
        // appCodeMapping returns an empty list.
        pcCodeMapping.put(TXPermissionConstant.SHEZHIGUIZE.getCode(), TXPermissionConstant.SHEZHIGUIZE.getCode());
        pcCodeMapping.put(TXPermissionConstant.CHAKAN_XIANSUO.getCode(), TXPermissionConstant.CHAKAN_XIANSUO.getCode());
        pcCodeMapping.put(TXPermissionConstant.SHANCHU_XIANSUO.getCode(), TXPermissionConstant.SHANCHU_XIANSUO.getCode());
        pcCodeMapping.put(TXPermissionConstant.FENPEI_XIANSUO.getCode(), TXPermissionConstant.FENPEI_XIANSUO.getCode());
        pcCodeMapping.put(TXPermissionConstant.DAOCHU_XIANSUO.getCode(), TXPermissionConstant.DAOCHU_XIANSUO.getCode());
        pcCodeMapping.put(TXPermissionConstant.JGUANLI_ZIJI_XIANSUO.getCode(), TXPermissionConstant.JGUANLI_ZIJI_XIANSUO.getCode());


        // DAOCHU_XUEYUAN is likewise PC-only, while SHOUKUAN is listed in both tables.
        pcCodeMapping.put(TXPermissionConstant.CHAKAN_SUOYOU_XUEYUAN.getCode(), TXPermissionConstant.CHAKAN_SUOYOU_XUEYUAN.getCode());
        pcCodeMapping.put(TXPermissionConstant.SHANCHU_XUEYUAN.getCode(), TXPermissionConstant.SHANCHU_XUEYUAN.getCode());
        pcCodeMapping.put(TXPermissionConstant.DAOCHU_XUEYUAN.getCode(), TXPermissionConstant.DAOCHU_XUEYUAN.getCode());
        pcCodeMapping.put(TXPermissionConstant.GUANLI_ZIJI_XUEYUAN.getCode(), TXPermissionConstant.GUANLI_ZIJI_XUEYUAN.getCode());
        pcCodeMapping.put(TXPermissionConstant.XINZENG_BANJI.getCode(), TXPermissionConstant.XINZENG_BANJI.getCode());
        pcCodeMapping.put(TXPermissionConstant.XINZENG_JIAOSHI.getCode(), TXPermissionConstant.XINZENG_JIAOSHI.getCode());
        pcCodeMapping.put(TXPermissionConstant.SHOUKUAN.getCode(), TXPermissionConstant.SHOUKUAN.getCode());
        pcCodeMapping.put(TXPermissionConstant.FENPEI_BANZHUREN.getCode(), TXPermissionConstant.FENPEI_BANZHUREN.getCode());


        // Each table is queried on its own, so a code shared by both sides, such as ZIJIN, must be
        // put into each table that should resolve it.
        appCodeMapping.put(TXPermissionConstant.ZIJIN.getCode(), TXPermissionConstant.ZIJIN.getCode());
        appCodeMapping.put(TXPermissionConstant.CHAXUN_ZIXUNJULU.getCode(), TXPermissionConstant.CHAXUN_ZIXUNJULU.getCode());
        appCodeMapping.put(TXPermissionConstant.CHULI_ZIJI_ZIXUN.getCode(), TXPermissionConstant.CHULI_ZIJI_ZIXUN.getCode());
        appCodeMapping.put(TXPermissionConstant.CHAKAN_XIANSUO.getCode(), TXPermissionConstant.CHAKAN_XIANSUO.getCode());
        appCodeMapping.put(TXPermissionConstant.SHANCHU_XIANSUO.getCode(), TXPermissionConstant.SHANCHU_XIANSUO.getCode());
        appCodeMapping.put(TXPermissionConstant.JIHUO_WUXIAO_XIANSUO.getCode(), TXPermissionConstant.JIHUO_WUXIAO_XIANSUO.getCode());
        appCodeMapping.put(TXPermissionConstant.JGUANLI_ZIJI_XIANSUO.getCode(), TXPermissionConstant.JGUANLI_ZIJI_XIANSUO.getCode());


        appCodeMapping.put(TXPermissionConstant.CHAKAN_SUOYOU_XUEYUAN.getCode(), TXPermissionConstant.CHAKAN_SUOYOU_XUEYUAN.getCode());
        appCodeMapping.put(TXPermissionConstant.SHANCHU_XUEYUAN.getCode(), TXPermissionConstant.SHANCHU_XUEYUAN.getCode());
        appCodeMapping.put(TXPermissionConstant.GUANLI_ZIJI_XUEYUAN.getCode(), TXPermissionConstant.GUANLI_ZIJI_XUEYUAN.getCode());
        appCodeMapping.put(TXPermissionConstant.XINZENG_BANJI.getCode(), TXPermissionConstant.XINZENG_BANJI.getCode());
        appCodeMapping.put(TXPermissionConstant.XINZENG_LAOSHI.getCode(), TXPermissionConstant.XINZENG_LAOSHI.getCode());
        appCodeMapping.put(TXPermissionConstant.XINZENG_JIAOSHI.getCode(), TXPermissionConstant.XINZENG_JIAOSHI.getCode());
        appCodeMapping.put(TXPermissionConstant.FENPEI_BANZHUREN.getCode(), TXPermissionConstant.FENPEI_BANZHUREN.getCode());


        // Looking up PAIKE in appCodeMapping yields PAIKE, PAIKE_XIANSHI, KEBIAO_XIANSHI and
        // KEBIAO_GUANLI, in that order. The three extra codes are not keys themselves, so looking
        // them up directly returns an empty list.
        appCodeMapping.put(TXPermissionConstant.PAIKE.getCode(), TXPermissionConstant.PAIKE.getCode());
        appCodeMapping.put(TXPermissionConstant.PAIKE.getCode(), TXPermissionConstant.PAIKE_XIANSHI.getCode());
        appCodeMapping.put(TXPermissionConstant.PAIKE.getCode(), TXPermissionConstant.KEBIAO_XIANSHI.getCode());
        appCodeMapping.put(TXPermissionConstant.PAIKE.getCode(), TXPermissionConstant.KEBIAO_GUANLI.getCode());




        // QIANDAO likewise yields a two-element list: itself, then QIANDAO_XIANSHI. The
        // self-mapping keeps the key's own code in its result.
        appCodeMapping.put(TXPermissionConstant.QIANDAO.getCode(), TXPermissionConstant.QIANDAO.getCode());
        appCodeMapping.put(TXPermissionConstant.QIANDAO.getCode(), TXPermissionConstant.QIANDAO_XIANSHI.getCode());

        // Putting a second value for an existing key appends it to that key's list rather than
        // replacing the earlier value.
        appCodeMapping.put(TXPermissionConstant.SHOUKUAN.getCode(), TXPermissionConstant.SHOUKUAN.getCode());
        appCodeMapping.put(TXPermissionConstant.XINZENG_YINGXIAO.getCode(), TXPermissionConstant.XINZENG_YINGXIAO.getCode());

    }

}
