/*
 * Runnable check that prints whether the CONSULT_LIST request source grants access for the key
 * "test", this class and the PRESIDENT role; main creates an instance and runs the private test.
 */
package com.ixtavan.tianxiao.sal.organization.utils;

import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;

@DataAuthority(resourceTypes = { RequestSourceDesc.CONSULT_LIST})
public class TestCanAccess {

    // The method carries the same resource type as the class.
    @DataAuthority(resourceTypes = { RequestSourceDesc.CONSULT_LIST})
    private void test(){
        Boolean canAccess = RequestSourceDesc.CONSULT_LIST.canAccess("test", getClass(), RoleType.PRESIDENT);
        System.out.println(canAccess);
    }
    
    public static void main(String[] args) {
        new TestCanAccess().test();
    }
}
