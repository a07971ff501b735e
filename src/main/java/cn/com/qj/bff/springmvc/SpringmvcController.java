/*
 * Base for controllers. It turns request parameters into a filter map, stamps that map with the
 * configured tenant code, and fetches the signed-in UserSession if a session exists.
 */
package cn.com.qj.bff.springmvc;

import cn.com.qj.bff.core.auth.UserSession;

import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public abstract class SpringmvcController {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	@Value("${tenantCode}")
	private String tenantCode;

	protected abstract String getContext();

	/**
	 * Ignores the request and always returns the configured tenantCode property.
	 */
	protected String getTenantCode(HttpServletRequest request) {
		return tenantCode;
	}

	protected Map<String, Object> makeMapParam(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<>();
		request.getParameterMap().forEach((key, values) -> {
			// Keeps only the first value of each parameter and drops blank ones.
			if (!StringUtils.isBlank(values[0])) {
				map.put(key, values[0]);
			}
		});
		return map;
	}

	protected Map<String, Object> assemMapParam(HttpServletRequest request) {
		Map<String, Object> map = makeMapParam(request);
		// Overwrites any tenantCode sent by the client.
		map.put("tenantCode", getTenantCode(request));
		return map;
	}

	protected UserSession getUserSession(HttpServletRequest request) {
		// Passing false avoids creating a session. No session or no attribute gives null.
		HttpSession session = request.getSession(false);
		return null == session ? null : (UserSession) session.getAttribute(UserSession.class.getName());
	}
}
