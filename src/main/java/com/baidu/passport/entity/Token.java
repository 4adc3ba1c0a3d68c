package com.baidu.passport.entity;

/**
 * Token reply of the token requests.
 */
public class Token extends Entity {
}
