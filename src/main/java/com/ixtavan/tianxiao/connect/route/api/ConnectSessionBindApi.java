/*
 * Declares route binding operations on a connect session: binding it, unbinding it and adding a
 * bind attribute, each returning a bind result.
 */
package com.ixtavan.tianxiao.connect.route.api;

import com.ixtavan.tianxiao.connect.route.api.model.TianxiaoConnectSession;
import com.ixtavan.tianxiao.connect.route.api.result.RouteBindResult;

public interface ConnectSessionBindApi {
    RouteBindResult bindSession(TianxiaoConnectSession connSession);

    RouteBindResult unbindSession(TianxiaoConnectSession connSession);

    RouteBindResult addBindAttribute(TianxiaoConnectSession connSession);
}
