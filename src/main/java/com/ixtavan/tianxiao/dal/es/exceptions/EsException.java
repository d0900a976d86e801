/*
 * Business exception for Elasticsearch failures, passing a UniverseErrorCode and an optional
 * message to its parent.
 */
package com.ixtavan.tianxiao.dal.es.exceptions;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;

public class EsException extends BussinessException{
  public EsException(UniverseErrorCode errorCode) {
    super(errorCode);
  }
  public EsException(UniverseErrorCode errorCode, String message) {
    super(errorCode,message);
  }

}
