package com.ixtavan.tianxiao.sal.elastic.service;

import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * The consult (sales clue) list from the consult_users index.
 */
public interface TxConsultUserQueryService {

    /** One page of the clues that the param's filters select; the page gets the total count. */
    List<ConsulterListDto> searchConsultFromEs(ConsulterListQueryParam param, PageDto pageDto);
}
