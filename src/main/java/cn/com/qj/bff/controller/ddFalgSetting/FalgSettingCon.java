/*
 * Exposes JSON endpoints under /web/dd/falgSetting that create, read, update, delete, page and
 * change the state of flag settings by passing request data to DdFalgSettingService. Most writes
 * stamp the caller's tenant code on the domain before the service call, and the paydate variants
 * also stamp the session user's code and company name. Several endpoints pin the query to one
 * setting code such as "dateTime", "paydate" or "orderMenuBar", and turn the first row of the page
 * into a single result or a menu list. The save-or-update endpoints query for an existing row
 * first and then choose between saveFalgSetting and updateFalgSetting, so that lookup must run
 * before the write.
 */
package cn.com.qj.bff.controller.ddFalgSetting;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.dd.DdFalgSettingDomain;
import cn.com.qj.bff.domain.dd.DdFalgSettingReDomain;
import cn.com.qj.bff.service.dd.DdFalgSettingService;
import cn.com.qj.bff.service.dis.DisChannelService;
import cn.com.qj.bff.springmvc.SpringmvcController;

import com.alibaba.fastjson.JSON;
import com.google.common.base.CaseFormat;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.MapUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/web/dd/falgSetting", name="系统变量服务")
public class FalgSettingCon extends SpringmvcController {
	/**
	 * Prefix for log keys; each method appends its own name, for example CODE +
	 * ".saveFalgSetting".
	 */
	private static String CODE = "dd.falgSetting.con";

	@Autowired
	private DisChannelService disChannelService;
	@Autowired
	private DdFalgSettingService ddFalgSettingService;

	@Override
	protected String getContext() {
		return "falgSetting";
	}
	
	/**
	 * Rejects a null domain with an error bean; otherwise saves it under the request's tenant.
	 */
	@RequestMapping(value = "saveFalgSetting.json", name = "增加系统变量服务")
	@ResponseBody
	public HtmlJsonReBean saveFalgSetting(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
		if (null == ddFalgSettingDomain) {
			this.logger.error(CODE + ".saveFalgSetting", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		// The tenant always comes from the request and overwrites any tenantCode bound from the
		// form.
		ddFalgSettingDomain.setTenantCode(getTenantCode(request));
		return this.ddFalgSettingService.saveFalgSetting(ddFalgSettingDomain);
	}

	/**
	 * Returns null, not an error bean, on a blank id; a non-numeric id makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	@RequestMapping(value = "getFalgSetting.json", name = "获取系统变量服务信息")
	@ResponseBody
	public DdFalgSettingReDomain getFalgSetting(String flagSettingId) {
		if (StringUtils.isBlank(flagSettingId)) {
			this.logger.error(CODE + ".getFalgSetting", "param is null");
			return null;
		}
		return this.ddFalgSettingService.getFalgSetting(Integer.valueOf(flagSettingId));
	}

	/**
	 * Same flow as saveFalgSetting, but the domain is sent to updateFalgSetting, so it must carry
	 * the id of the row to change.
	 */
	@RequestMapping(value = "updateFalgSetting.json", name = "更新系统变量服务")
	@ResponseBody
	public HtmlJsonReBean updateFalgSetting(HttpServletRequest request,DdFalgSettingDomain ddFalgSettingDomain) {
		if (null == ddFalgSettingDomain) {
			this.logger.error(CODE + ".updateFalgSetting", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		ddFalgSettingDomain.setTenantCode(getTenantCode(request));
		return this.ddFalgSettingService.updateFalgSetting(ddFalgSettingDomain);
	}

	/**
	 * Only the id is checked; a non-numeric id throws NumberFormatException from Integer.valueOf.
	 */
	@RequestMapping(value = "deleteFalgSetting.json", name = "删除系统变量服务")
	@ResponseBody
	public HtmlJsonReBean deleteFalgSetting(String flagSettingId) {
		if (StringUtils.isBlank(flagSettingId)) {
			this.logger.error(CODE + ".deleteFalgSetting", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		return this.ddFalgSettingService.deleteFalgSetting(Integer.valueOf(flagSettingId));
	}

	/**
	 * Adds order and fuzzy flags set to true before paging, the same pair the other page queries
	 * add.
	 */
	@RequestMapping(value = "queryFalgSettingPage.json", name = "查询系统变量服务分页列表")
	@ResponseBody
	public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPage(HttpServletRequest request) {
		Map<String,Object> param = makeMapParam(request);
		if (null != param) {
			param.put("order",true);
			param.put("fuzzy",true);
		}
		return this.ddFalgSettingService.queryFalgSettingPage(param);
	}

	/**
	 * Only the id is checked; dataState and oldDataState are forwarded as given, including null.
	 */
	@RequestMapping(value = "updateFalgSettingState.json", name = "更新系统变量服务状态")
	@ResponseBody
	public HtmlJsonReBean updateFalgSettingState(String flagSettingId, Integer dataState, Integer oldDataState) {
		if (StringUtils.isBlank(flagSettingId)) {
			this.logger.error(CODE + ".updateFalgSettingState", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		return this.ddFalgSettingService.updateFalgSettingState(Integer.valueOf(flagSettingId), dataState, oldDataState);
	}

	/**
	 * Takes no parameters and returns whatever the service reports for its cache load.
	 */
	@RequestMapping(value = "queryDDFalgLoadCache.json", name = "DDFalg加载CACHE")
	@ResponseBody
	public HtmlJsonReBean queryDDFalgLoadCache() {
		return this.ddFalgSettingService.queryFalgSettingCache();
	}
	
	/**
	 * Pins both flagSettingCode and flagSettingType to "dateTime", overwriting any such values
	 * from the request.
	 */
	@RequestMapping(value = "queryFalgSettingPageForAt.json", name = "查询系统变量服务分页列表")
	@ResponseBody
	public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPageForAt(HttpServletRequest request) {
		Map<String, Object> param = assemMapParam(request);
		param.put("flagSettingCode", "dateTime");
		param.put("flagSettingType", "dateTime");
		return this.ddFalgSettingService.queryFalgSettingPage(param);
	}
	
	/**
	 * Upserts the single "dateTime" setting of the tenant: it looks the row up by code, type and
	 * tenant, then saves a new row when none exists or updates the first one found.
	 */
	@RequestMapping(value = "updateFalgSettingForAt.json", name = "增加/修改系统变量服务")
	@ResponseBody
	public HtmlJsonReBean saveFalgSettingForAt(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
		if (null == ddFalgSettingDomain) {
			this.logger.error(CODE + ".saveFalgSetting", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		Map<String,Object> params=new HashMap<>();
		params.put("flagSettingCode", "dateTime");
		params.put("flagSettingType", "dateTime");
		params.put("tenantCode", getTenantCode(request));
		// Only the first row of the result is used, even if several rows match.
		List<DdFalgSettingReDomain> list=this.ddFalgSettingService.queryFalgSettingPage(params).getList();
		if (list.size()==0) {
			ddFalgSettingDomain.setFlagSettingCode("dateTime");
			ddFalgSettingDomain.setFlagSettingType("dateTime");
			// Only a new row gets flagSettingPro2 "1"; the update branch keeps whatever pro2 the
			// request carried.
			ddFalgSettingDomain.setFlagSettingPro2("1");
			// A blank flagSettingInfo defaults to "1" in both branches.
			if (StringUtils.isBlank(ddFalgSettingDomain.getFlagSettingInfo())) {
				ddFalgSettingDomain.setFlagSettingInfo("1");
			}
			ddFalgSettingDomain.setTenantCode(getTenantCode(request));
			return this.ddFalgSettingService.saveFalgSetting(ddFalgSettingDomain);
		}else {
			DdFalgSettingReDomain ddFalgSettingReDomain=list.get(0);
			// Reuses the stored id so the update hits the existing row; any id sent by the request
			// is replaced.
			ddFalgSettingDomain.setFlagSettingId(ddFalgSettingReDomain.getFlagSettingId());
			this.logger.debug(CODE + "saveFalgSettingForAt.json:DdFalgSettingReDomain=",JsonUtil.buildNormalBinder().toJson(ddFalgSettingReDomain));
			ddFalgSettingDomain.setFlagSettingCode("dateTime");
			ddFalgSettingDomain.setFlagSettingType("dateTime");
			if (StringUtils.isBlank(ddFalgSettingDomain.getFlagSettingInfo())) {
				ddFalgSettingDomain.setFlagSettingInfo("1");
			}
			ddFalgSettingDomain.setTenantCode(getTenantCode(request));
			return this.ddFalgSettingService.updateFalgSetting(ddFalgSettingDomain);
		}
	}
	
	/**
	 * Returns the first active "paydate" setting with scope "oc", or null when the page is empty.
	 */
	@RequestMapping(value = "getFalgSettingForPaydate.json", name = "查询订单时效性")
	@ResponseBody
	public DdFalgSettingReDomain queryFalgSettingForPaydate(HttpServletRequest request) {
		Map<String, Object> param = assemMapParam(request);
		if (null != param) {
			param.put("order", true);
			param.put("fuzzy", true);
		}
		param.put("flagSettingCode", "paydate");
		param.put("flagSettingScope", "oc");
		// Restricts the query to rows whose data state is 0.
		param.put("DATA_STATE", 0);
		SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult=ddFalgSettingService.queryFalgSettingPage(param);
		if (null != ddFalgSettingReDomainSupQueryResult &&! ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
			return ddFalgSettingReDomainSupQueryResult.getList().get(0);
		}
		return null;
	}
	
	/**
	 * Upserts the caller's paydate setting. If a row with the same tenant, code and member already
	 * exists, the call is routed to updateFalgSettingByPaydate. Otherwise a new row is saved and
	 * its state is then moved.
	 */
	@RequestMapping(value = "saveFalgSettingByPaydate.json", name = "增加系统变量服务（订单时效性）")
	@ResponseBody
	public HtmlJsonReBean saveFalgSettingByPaydate(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
		if (null == ddFalgSettingDomain) {
			this.logger.error(CODE + ".saveFalgSetting", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		UserSession userSession=getUserSession(request);
		ddFalgSettingDomain.setTenantCode(getTenantCode(request));
		ddFalgSettingDomain.setFlagSettingScope("oc");
		ddFalgSettingDomain.setMemberMcode(userSession.getUserPcode());
		ddFalgSettingDomain.setMemberMname(userSession.getMerberCompname());
		
		Map<String,Object> map=new HashMap<>();
		map.put("tenantCode", ddFalgSettingDomain.getTenantCode());
		map.put("flagSettingCode", ddFalgSettingDomain.getFlagSettingCode());
		map.put("memberMcode", ddFalgSettingDomain.getMemberMcode());
		map.put("memberMname", ddFalgSettingDomain.getMemberMname());
		// The lookup returns raw column keys, which must be renamed before they can bind to
		// DdFalgSettingDomain.
		Map<String,Object> falgSettingByCode=ddFalgSettingService.getFalgSettingByCode(map); 
		Map<String,Object> camelCaseMap=new HashMap<>();
		if (MapUtil.isNotEmpty(falgSettingByCode)) {
			// an existing setting is found: convert its column keys to camel case and update it instead
			for (Map.Entry<String, Object> entry : falgSettingByCode.entrySet()) {
				// For example, "flag_setting_id" becomes "flagSettingId", which JSON binding maps
				// onto the domain's id.
				String key=CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, entry.getKey());
				camelCaseMap.put(key, entry.getValue());
			}
			String jsonString = JSON.toJSONString(camelCaseMap);
			DdFalgSettingDomain ddf=JsonUtil.buildNormalBinder().getJsonToObject(jsonString, DdFalgSettingDomain.class);
			ddFalgSettingDomain.setFlagSettingId(ddf.getFlagSettingId());
			// The update path clears channelCode and stamps tenant and member again, so the values
			// set above are applied a second time there.
			return this.updateFalgSettingByPaydate(request, ddFalgSettingDomain);
		}
		
		HtmlJsonReBean htmlJsonReBean=this.ddFalgSettingService.saveFalgSetting(ddFalgSettingDomain);
		if (htmlJsonReBean.isSuccess()) {
			// The saved row's id is read by parsing dataObj as JSON, so this step depends on the
			// save returning the new row in dataObj.
			DdFalgSettingDomain falgSettingDomain=JsonUtil.buildNonDefaultBinder().getJsonToObject(htmlJsonReBean.getDataObj().toString(), DdFalgSettingDomain.class);
			// Moves the new row from state 0 to state 1; the caller receives this state result,
			// not the save result.
			htmlJsonReBean =this.ddFalgSettingService.updateFalgSettingState(falgSettingDomain.getFlagSettingId(), 1, 0);
		} 
		return htmlJsonReBean;
	}
	
	/**
	 * Clears channelCode and stamps tenant and member from the session before the update, so these
	 * fields never come from the request.
	 */
	@RequestMapping(value = "updateFalgSettingByPaydate.json", name = "更新系统变量服务（订单时效性）")
	@ResponseBody
	public HtmlJsonReBean updateFalgSettingByPaydate(HttpServletRequest request,DdFalgSettingDomain ddFalgSettingDomain) {
		if (null == ddFalgSettingDomain) {
			this.logger.error(CODE + ".updateFalgSetting", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
		}
		UserSession userSession=getUserSession(request);
		ddFalgSettingDomain.setChannelCode(null);
		ddFalgSettingDomain.setTenantCode(getTenantCode(request));
		ddFalgSettingDomain.setMemberMcode(userSession.getUserPcode());
		ddFalgSettingDomain.setMemberMname(userSession.getMerberCompname());
		return this.ddFalgSettingService.updateFalgSetting(ddFalgSettingDomain);
	}
	/**
	 * Returns the caller's first active setting, matched on member code and data state 0. Any
	 * exception is logged and turned into null. Unlike queryFalgSettingForPaydate, it does not pin
	 * flagSettingCode itself.
	 */
	@RequestMapping(value = "getFalgSettingByPaydate.json", name = "查询订单时效性")
	@ResponseBody
	public DdFalgSettingReDomain getFalgSettingByPaydate(HttpServletRequest request) {
		SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult=null;
		try {
			Map<String, Object> param = assemMapParam(request);
			if (null != param) {
				param.put("order", true);
				param.put("fuzzy", true);
			}
			UserSession userSession=getUserSession(request);
			param.put("memberMcode", userSession.getUserPcode());
			param.put("DATA_STATE", 0);
			// The parameters and the result are logged at error level on every call, not only on
			// failure.
			logger.error(CODE + ".getFalgSettingByPaydate.param", param);
			ddFalgSettingReDomainSupQueryResult=ddFalgSettingService.queryFalgSettingPage(param);
			logger.error(CODE + ".getFalgSettingByPaydate.ddFalgSettingReDomainSupQueryResult", JsonUtil.buildNormalBinder().toJson(ddFalgSettingReDomainSupQueryResult));
			if (null != ddFalgSettingReDomainSupQueryResult &&! ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
				return ddFalgSettingReDomainSupQueryResult.getList().get(0);
			}else {
				return  null;
			}
		} catch (Exception e) {
			logger.error(CODE + ".getFalgSettingByPaydate.e", e);
			return  null;
		}
	}
	
	/**
	 * Builds the order menu tabs as a list of title and dataState maps. Rows come from the
	 * "orderMenuBar" settings of the tenant, then from tenant "00000000", and finally from a fixed
	 * default list.
	 */
	@RequestMapping(value = "queryOrderMenuBar.json", name = "获取订单菜单栏")
	@ResponseBody
	public HtmlJsonReBean queryOrderMenuBar(HttpServletRequest request) {
		Map<String,Object> param=assemMapParam(request);
		param.put("flagSettingCode","orderMenuBar");
		param.put("flagSettingType", "orderMenuBar");
		SupQueryResult<DdFalgSettingReDomain> queryResult=ddFalgSettingService.queryFalgSettingPage(param);
		if (null == queryResult || ListUtil.isEmpty(queryResult.getList())) {
			// Retries the same query with tenantCode replaced by "00000000" when the tenant has no
			// rows.
			param.put("tenantCode", "00000000");
			queryResult=ddFalgSettingService.queryFalgSettingPage(param);
		}
		List<Map<String,Object>> list=new ArrayList<>();
		Map<String,Object> map=new HashMap<>();
		if (null == queryResult || ListUtil.isEmpty(queryResult.getList())) {
			// no configured menu bar: fall back to the default order states
			map.put("title", "全部");
			map.put("dataState", "");
			list.add(map);
			map=new HashMap<>();
			map.put("title", "待付款");
			map.put("dataState", 1); 
			list.add(map);
			map=new HashMap<>();
			map.put("title", "待发货");
			map.put("dataState", 2);
			list.add(map);
			map=new HashMap<>();
			map.put("title", "已发货");
			map.put("dataState", 3);
			list.add(map);
			map=new HashMap<>();
			map.put("title", "已完成");
			map.put("dataState", 4);
			list.add(map);
			map=new HashMap<>();
			map.put("title", "已取消");
			map.put("dataState", -1);
			list.add(map);
		}else {
			for (DdFalgSettingReDomain ddFalgSettingReDomain : queryResult.getList()) {
				map=new HashMap<>();
				// Each configured row gives a tab whose title is flagSettingInfo and whose
				// dataState is flagSettingPro, kept in query order.
				map.put("title", ddFalgSettingReDomain.getFlagSettingInfo());
				map.put("dataState", ddFalgSettingReDomain.getFlagSettingPro());
				list.add(map);
			}
		}
		return new HtmlJsonReBean(list);
	}
	
	/**
	 * Same as queryFalgSettingPage, but the parameters are built with assemMapParam instead of
	 * makeMapParam.
	 */
	@RequestMapping(value = "queryFalgSettingNewPage.json", name = "查询系统变量服务分页列表")
	@ResponseBody
	public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingNewPage(HttpServletRequest request) {
		Map<String,Object> param = assemMapParam(request);
		if (null != param) {
			param.put("order",true);
			param.put("fuzzy",true);
		}
		return this.ddFalgSettingService.queryFalgSettingPage(param);
	}
	/**
	 * Runs the same member and data-state-0 query as getFalgSettingByPaydate, but without the
	 * try/catch, so any exception reaches the caller instead of becoming null.
	 */
	@RequestMapping(value = "getFalgSettingByUserdate.json", name = "用户密码时效时间")
	@ResponseBody
	public DdFalgSettingReDomain getFalgSettingByUserdate(HttpServletRequest request) {
		Map<String, Object> param = assemMapParam(request);
		if (null != param) {
			param.put("order", true);
			param.put("fuzzy", true);
		}
		UserSession userSession=getUserSession(request);
		param.put("memberMcode", userSession.getUserPcode());
		param.put("DATA_STATE", 0);
		SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult=ddFalgSettingService.queryFalgSettingPage(param);
		if (null != ddFalgSettingReDomainSupQueryResult &&! ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
			return ddFalgSettingReDomainSupQueryResult.getList().get(0);
		}else {
			return  null;
		}
	}

}
