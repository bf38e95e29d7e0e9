package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 故障大类目(维修单的字段类型)
 */
@SuppressWarnings("serial")
public class RepairsCategory implements Serializable {
}
