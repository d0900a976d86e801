/*
 * Declares an empty request class that has no fields or methods.
 */
package com.ixtavan.tianxiao.assignment.sal.question.dto;

public class QustionAddReq {

}
