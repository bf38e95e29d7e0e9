/*
 * Callback pair: run does the work and returns a value that result consumes.
 */
package com.zennolio.uestc.commons;

/**
 * 业务逻辑处理用的线程类
 * 
 */
public interface ThreadHandler {
	public Object run(); // 执行业务逻辑后，更新界面

	public void result(Object obj); // 正常情况下，result所接收的参数和run所返回的相等，以便传递数据

}
