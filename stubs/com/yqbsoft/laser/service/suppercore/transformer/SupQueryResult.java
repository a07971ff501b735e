// Stand-in for the maker's query result, which no registry serves: one page of rows and the count of all matching rows.
package com.yqbsoft.laser.service.suppercore.transformer;

import java.util.List;

public class SupQueryResult<T> {
	private List<T> list;
	private long total;

	public SupQueryResult(List<T> list, long total) {
		this.list = list;
		this.total = total;
	}

	public List<T> getList() { return list; }
	public long getTotal() { return total; }
}
