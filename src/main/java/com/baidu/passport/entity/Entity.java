package com.baidu.passport.entity;

import co.zhiliao.anynet.NetBean;

/**
 * Base of the passport beans that fastjson fills from the server's replies.
 */
public class Entity extends NetBean {
}
