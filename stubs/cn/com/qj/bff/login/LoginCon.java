// Stand-in for the outside sign-in service, which is not rebuilt here: it signs in whoever is named, with no password.
package cn.com.qj.bff.login;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LoginCon {
	@RequestMapping("/web/login.json")
	@ResponseBody
	public HtmlJsonReBean login(HttpServletRequest request, String userPcode, String merberCompname) {
		UserSession userSession = new UserSession(userPcode, merberCompname);
		request.getSession().setAttribute(UserSession.class.getName(), userSession);
		return new HtmlJsonReBean(userSession);
	}
}
