/*
 * Login response model, with nested info, VIP status and the session id read from "bduss".
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Login extends Entity {
    public Info info;
    @JSONField(name = "bduss")
    public String sessionId;
    public VipInfo vip;

    /**
     * Returns the value bound from the "bduss" key, which the request methods send back as their
     * session parameter.
     */
    public String getSessionId() {
        return sessionId;
    }
}
