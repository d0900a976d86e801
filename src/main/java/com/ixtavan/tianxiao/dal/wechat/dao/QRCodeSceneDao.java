/*
 * Declares CommonDao access to QRCodeScene records and one lookup matching all five scene
 * parameters together.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.QRCodeScene;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface QRCodeSceneDao extends CommonDao<QRCodeScene> {

	QRCodeScene getByAllParam(Integer bizType, Integer bizId, Integer roleType, Integer roleId, String roleStr);
}
