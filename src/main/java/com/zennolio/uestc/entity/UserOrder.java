package com.zennolio.uestc.entity;

/**
 * 用户订单(订单_商品中间表的字段类型)
 */
public class UserOrder {
}
