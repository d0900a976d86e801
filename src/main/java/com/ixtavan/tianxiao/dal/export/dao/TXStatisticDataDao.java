/*
 * Adds, updates and fetches TXStatisticData records, each looked up by org number, key and data
 * type.
 */
package com.ixtavan.tianxiao.dal.export.dao;

import com.ixtavan.tianxiao.dal.export.po.TXStatisticData;

public interface TXStatisticDataDao {

    void addTXStatisticData(TXStatisticData data);

    void updateTXStatisticData(TXStatisticData data);

    TXStatisticData getTXStatisticDataByOrgNumber(Integer orgNumber, String key, Integer dataType);
}
