package com.zennolio.uestc.entity;

/**
 * 注释说明： 保修订单(主订单)
 */
public class New_RepairOrder {
}
