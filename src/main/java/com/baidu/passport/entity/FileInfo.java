/*
 * Wraps the custom dictionary details found under the JSON key "custom_dict".
 */
package com.baidu.passport.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FileInfo extends Entity {
    @JSONField(name = "custom_dict")
    public CustomDictInfo customDict;
}
