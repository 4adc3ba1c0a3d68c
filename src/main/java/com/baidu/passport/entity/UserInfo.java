/*
 * User statistics (opens, words) plus a nested configuration object bound from the key "conf".
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfo extends Entity {
    @JSONField(name = "total_opens")
    public int totalOpens;
    @JSONField(name = "total_words")
    public int totalWords;
    public ConfInfo conf;

}
