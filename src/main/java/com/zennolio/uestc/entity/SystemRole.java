package com.zennolio.uestc.entity;

/**
 * 系统角色
 */
public class SystemRole {
}
