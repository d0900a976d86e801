/*
 * Plain bean grouping a purchase id, a token and a third-party type code, with plain getters and
 * setters and no checks, so any of the three may be null.
 */
package com.ixtavan.tianxiao.biz.campus.dto.finance;

public class BindCardForPerVerifyDto {
    private Long          purchaseId;
    private String       token;
    private Integer      thirdType;

    public Long getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(Long purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getThirdType() {
        return thirdType;
    }

    public void setThirdType(Integer thirdType) {
        this.thirdType = thirdType;
    }
}
