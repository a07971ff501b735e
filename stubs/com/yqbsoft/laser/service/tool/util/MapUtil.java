// Stand-in for the maker's map helper, which no registry serves.
package com.yqbsoft.laser.service.tool.util;

import java.util.Map;

public class MapUtil {
	public static boolean isNotEmpty(Map<?, ?> map) {
		return null != map && !map.isEmpty();
	}
}
