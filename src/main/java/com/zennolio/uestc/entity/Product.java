package com.zennolio.uestc.entity;

/**
 * 商品(订单_商品中间表的字段类型)
 */
public class Product {
}
