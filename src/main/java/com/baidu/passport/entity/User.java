/*
 * User account model; fields without a JSONField annotation bind to JSON keys spelled like the
 * field names.
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class User extends Entity {
    public String status;
    public String avatar;
    @JSONField(name = "info")
    public Info otherInfo;
    @JSONField(name = "vip")
    public VipInfo vip;
    public String id;
    public String userName;
}
