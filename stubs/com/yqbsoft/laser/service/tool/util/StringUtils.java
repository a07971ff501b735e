// Stand-in for the maker's string helper, which no registry serves.
package com.yqbsoft.laser.service.tool.util;

public class StringUtils {
	public static boolean isBlank(String value) {
		return null == value || value.trim().isEmpty();
	}
}
