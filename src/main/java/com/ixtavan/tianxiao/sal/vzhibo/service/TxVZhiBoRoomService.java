/*
 * Declares room operations: detail and base info looked up by a key whose field is chosen by
 * OrgFieldTypeEnums, field updates, creation per org, share data, and lookup by id.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoRoom;
import com.ixtavan.tianxiao.sal.vzhibo.constant.OrgFieldTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.vo.FieldUpdateVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.ShareDataVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoRoomBaseVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoRoomDetailVO;

import java.util.Map;

public interface TxVZhiBoRoomService {

    /**
     * key is a primitive int here but an Integer in getById.
     */
    public TxVZhiBoRoomDetailVO detail(int key, OrgFieldTypeEnums fieldEnum, String fieldName);

    /**
     * key is boxed here, while detail and getBaseInfo take a primitive int key.
     */
    public int update(Integer key,FieldUpdateVO fieldUpdate);

    public TxVZhiBoRoomBaseVO getBaseInfo(int key, OrgFieldTypeEnums fieldEnum);

    /**
     * Returns an untyped Map of String to Object, so callers cast each value.
     */
    public Map<String, Object> create(Integer orgId);

    /**
     * getShareData is overloaded: one form takes an already loaded base VO, the other an int room
     * id.
     */
    public ShareDataVO getShareData(TxVZhiBoRoomBaseVO roomBaseVO);

    public ShareDataVO getShareData(int roomId);

    public TxVZhiBoRoom getById(Integer roomId);
}
