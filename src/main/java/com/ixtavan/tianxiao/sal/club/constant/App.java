package com.ixtavan.tianxiao.sal.club.constant;

/**
 * The CAS apps an account role is granted in (cas.account_role.app_id): JIGOU, the org app (the teacher app
 * "shizi" is BizConf.APP_ID_SHIZI, 1).
 */
public enum App {
    JIGOU(2);

    private final int id;

    App(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
