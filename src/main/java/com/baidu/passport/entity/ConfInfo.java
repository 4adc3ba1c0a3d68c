/*
 * Holds one integer configuration value, bound from the JSON key "dict_2".
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfInfo extends Entity {
    @JSONField(name = "dict_2")
    int dict;

}
