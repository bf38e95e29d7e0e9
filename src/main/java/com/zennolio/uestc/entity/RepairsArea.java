package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 空间区域(维修单的字段类型)
 */
@SuppressWarnings("serial")
public class RepairsArea implements Serializable {
}
