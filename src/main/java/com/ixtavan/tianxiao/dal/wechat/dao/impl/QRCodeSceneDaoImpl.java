/*
 * Looks up a single QR code scene by equality filters on the entity's properties, built through
 * the shared SQL builder, and returns the unique match.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.QRCodeSceneDao;
import com.ixtavan.tianxiao.dal.wechat.po.QRCodeScene;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class QRCodeSceneDaoImpl extends JdbcTemplateDaoSupport<QRCodeScene> implements QRCodeSceneDao {

    public QRCodeSceneDaoImpl() {
        super(QRCodeScene.class);
    }

    @Override
    public QRCodeScene getByAllParam(@NonNull Integer bizType, Integer bizId, @NonNull Integer roleType, Integer roleId, String roleStr) {
        SingleSqlBuilder<QRCodeScene> builder = createSqlBuilder();
        builder.eq("bizType", bizType);
        builder.eq("roleType", roleType);
        // bizId, roleId and roleStr narrow the match only when supplied; a null id or blank
        // roleStr adds no condition instead of matching a null column.
        if (null != bizId) {
            builder.eq("bizId", bizId);
        }
        if (null != roleId) {
            builder.eq("roleId", roleId);
        }
        if (StringUtils.isNotBlank(roleStr)) {
            builder.eq("roleStr", roleStr);
        }
        return uniqueResult(builder);
    }

}
