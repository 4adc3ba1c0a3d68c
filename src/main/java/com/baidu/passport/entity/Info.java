/*
 * Groups file details under "f" and user statistics under "u" in account JSON.
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Info extends Entity {
    @JSONField(name = "f")
    public FileInfo fileInfo;
    @JSONField(name = "u")
    public UserInfo userInfo;
}
