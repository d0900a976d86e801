package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxStudentExt;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxStudentExtDao extends CommonDao<WxStudentExt> {

    /** The WeChat data of the org's student, or null. */
    WxStudentExt getByStudentId(Long orgId, Long studentId);
}
