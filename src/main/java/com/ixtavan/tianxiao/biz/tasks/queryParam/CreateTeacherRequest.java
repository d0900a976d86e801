/*
 * Carries the organization ids for the teacher-document task; setOrgIds copies the given list
 * element by element, and crerate builds a request around such a copy.
 */
package com.ixtavan.tianxiao.biz.tasks.queryParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateTeacherRequest implements Serializable {

    private List<Long> orgIds;

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        // Copying keeps later changes to the caller's list, such as the subList view in main, out
        // of the request.
        this.orgIds = new ArrayList<Long>(orgIds.size());
        for (Long orgId : orgIds) {
            this.orgIds.add(orgId);
        }
    }

    public static void main(String[] args){
        List<Long> orgIdes = new ArrayList<Long>();
        orgIdes.add(1l);
        orgIdes.add(1l);
        orgIdes.add(1l);
        orgIdes.add(1l);
        crerate(orgIdes.subList(0,4));
    }

    public static CreateTeacherRequest crerate(List<Long> orgIds){
        CreateTeacherRequest createTeacherRequest = new CreateTeacherRequest();

        createTeacherRequest.setOrgIds(orgIds);

        return createTeacherRequest;
    }
}
