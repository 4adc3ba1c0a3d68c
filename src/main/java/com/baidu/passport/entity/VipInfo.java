/*
 * VIP status model that fastjson fills from keys such as "current_vip", "is_expired" and the
 * start, end and now time values.
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class VipInfo extends Entity {
    @JSONField(name = "current_vip")
    public String device;

    /**
     * 是不是vip, -1 未经过验证
     */
    @JSONField(name = "is_expired")
    public int expire = -1;


    @JSONField(name = "current_vip_star")
    public long beginTime;

    @JSONField(name = "current_vip_end")
    public long endTime;

    @JSONField(name = "now_time")
    public long nowTime;
}
