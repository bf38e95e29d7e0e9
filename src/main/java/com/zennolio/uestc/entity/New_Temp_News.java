/*
 * Write-only paging query for news: page, page size, category mark and school id, each boxed so it
 * can stay unset.
 */
package com.zennolio.uestc.entity;

/**
 * 新闻分页查询条件，Gson 序列化时未设置的字段(如 mark)不出现
 */
public class New_Temp_News {
	private Integer page;

	private Integer limit;

	private Integer mark;// 1 校园新闻, 2 生活, 3 最新活动, 4 阅读空间

	private Integer schoolid;

	public void setPage(Integer page) {
		this.page = page;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public void setMark(Integer mark) {
		this.mark = mark;
	}
	public void setSchoolid(Integer schoolid) {
		this.schoolid = schoolid;
	}
}
