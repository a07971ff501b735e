/*
 * Persists and reads dd_falgsetting rows with named-parameter JDBC. Every read goes through
 * where(), which turns a parameter map into AND filters on known bean properties. column() maps
 * properties to snake_case columns for both those filters and update SET lists. Writes report
 * success only when at least one row changed, through result(). queryFalgSettingCache rebuilds an
 * in-memory map of state-1 rows.
 */
package cn.com.qj.bff.service.dd;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.dd.DdFalgSettingDomain;
import cn.com.qj.bff.domain.dd.DdFalgSettingReDomain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

@Service
public class DdFalgSettingService {
	/**
	 * NON_NULL makes convertValue drop null properties, so saves and updates only pass the fields
	 * that are set.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
	/**
	 * Bean property names except class. Only these keys become filters, so rows, page, order and
	 * fuzzy never do.
	 */
	private static final Set<String> COLUMNS = Arrays.stream(BeanUtils.getPropertyDescriptors(DdFalgSettingReDomain.class))
			.map(PropertyDescriptor::getName).filter(name -> !"class".equals(name)).collect(Collectors.toSet());
	/**
	 * Compared with = even when fuzzy is on.
	 */
	private static final Set<String> EXACT = Set.of("tenantCode", "flagSettingId", "dataState");
	private final NamedParameterJdbcTemplate jdbc;
	private final SimpleJdbcInsert insert;
	private Map<String, DdFalgSettingReDomain> cache = new HashMap<>();

	public DdFalgSettingService(NamedParameterJdbcTemplate jdbc) {
		this.jdbc = jdbc;
		// flag_setting_id is left to the database, and executeAndReturnKey hands back its
		// generated value.
		this.insert = new SimpleJdbcInsert(jdbc.getJdbcTemplate()).withTableName("dd_falgsetting").usingGeneratedKeyColumns("flag_setting_id");
	}

	public HtmlJsonReBean saveFalgSetting(DdFalgSettingDomain domain) {
		Map<String, Object> values = MAPPER.convertValue(domain, Map.class);
		// Forced to 0, so every new row starts in state 0.
		values.put("dataState", 0);
		// The key is set on the caller's bean before it is serialised, so the JSON string in
		// dataObj carries it.
		domain.setFlagSettingId(insert.executeAndReturnKey(new MapSqlParameterSource(values)).intValue());
		return new HtmlJsonReBean(JsonUtil.buildNormalBinder().toJson(domain));
	}

	public DdFalgSettingReDomain getFalgSetting(Integer flagSettingId) {
		List<DdFalgSettingReDomain> list = queryFalgSettingPage(Map.of("flagSettingId", flagSettingId)).getList();
		return list.isEmpty() ? null : list.get(0);
	}

	public HtmlJsonReBean updateFalgSetting(DdFalgSettingDomain domain) {
		Map<String, Object> values = MAPPER.convertValue(domain, Map.class);
		// Keeps the SET list from being empty when everything else is null. A null id gives WHERE
		// flag_setting_id = NULL, which matches nothing and yields the error result.
		values.put("flagSettingId", domain.getFlagSettingId());
		String set = values.keySet().stream().map(key -> column(key) + " = :" + key).collect(Collectors.joining(", "));
		return result(jdbc.update("UPDATE dd_falgsetting SET " + set + " WHERE flag_setting_id = :flagSettingId", values), domain.getFlagSettingId());
	}

	public HtmlJsonReBean deleteFalgSetting(Integer flagSettingId) {
		return result(jdbc.update("DELETE FROM dd_falgsetting WHERE flag_setting_id = :flagSettingId", Map.of("flagSettingId", flagSettingId)), flagSettingId);
	}

	public HtmlJsonReBean updateFalgSettingState(Integer flagSettingId, Integer dataState, Integer oldDataState) {
		MapSqlParameterSource args = new MapSqlParameterSource("flagSettingId", flagSettingId)
				.addValue("dataState", dataState).addValue("oldDataState", oldDataState);
		// Compare-and-set: the row changes only while its stored state equals oldDataState. A null
		// oldDataState never matches.
		return result(jdbc.update("UPDATE dd_falgsetting SET data_state = :dataState WHERE flag_setting_id = :flagSettingId AND data_state = :oldDataState", args), flagSettingId);
	}

	public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPage(Map<String, Object> param) {
		MapSqlParameterSource args = new MapSqlParameterSource();
		String where = where(param, args);
		String order = " ORDER BY flag_setting_id" + ("true".equals(String.valueOf(param.get("order"))) ? " DESC" : "");
		if (null != param.get("rows")) {
			int rows = Integer.parseInt(param.get("rows").toString());
			// Page defaults to 1, so rows=1, page=3 gives OFFSET 2.
			int page = Integer.parseInt(param.getOrDefault("page", 1).toString());
			args.addValue("rows", rows).addValue("offset", (page - 1) * rows);
			order += " LIMIT :rows OFFSET :offset";
		}
		List<DdFalgSettingReDomain> list = jdbc.query("SELECT * FROM dd_falgsetting" + where + order, args, new BeanPropertyRowMapper<>(DdFalgSettingReDomain.class));
		// Uses the same filter without LIMIT, so total counts every matching row.
		return new SupQueryResult<>(list, jdbc.queryForObject("SELECT COUNT(*) FROM dd_falgsetting" + where, args, Long.class));
	}

	public Map<String, Object> getFalgSettingByCode(Map<String, Object> map) {
		MapSqlParameterSource args = new MapSqlParameterSource();
		// Returns the first match by ascending id as a map keyed by column name rather than bean
		// property, or null if nothing matches.
		List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM dd_falgsetting" + where(map, args) + " ORDER BY flag_setting_id", args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public HtmlJsonReBean queryFalgSettingCache() {
		Map<String, DdFalgSettingReDomain> settings = new HashMap<>();
		for (DdFalgSettingReDomain setting : queryFalgSettingPage(Map.of("dataState", 1)).getList()) {
			// The key is tenantCode-flagSettingCode. If two rows share it, the higher id wins,
			// since rows arrive in ascending id order.
			settings.put(setting.getTenantCode() + "-" + setting.getFlagSettingCode(), setting);
		}
		// One assignment replaces the old map, so rows no longer in state 1 drop out.
		cache = settings;
		return new HtmlJsonReBean(cache.size());
	}

	private static String where(Map<String, Object> param, MapSqlParameterSource args) {
		boolean fuzzy = "true".equals(String.valueOf(param.get("fuzzy")));
		// 1 = 1 lets every filter start with AND.
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		param.forEach((key, value) -> {
			if (COLUMNS.contains(key) && null != value && !StringUtils.isBlank(value.toString())) {
				// With fuzzy=true, flagSettingCode=shop binds %shop% to LIKE, which matches
				// shopName and shopLogo but not other.
				boolean like = fuzzy && !EXACT.contains(key);
				where.append(" AND ").append(column(key)).append(like ? " LIKE :" : " = :").append(key);
				args.addValue(key, like ? "%" + value + "%" : value);
			}
		});
		return where.toString();
	}

	private static String column(String property) {
		// Splits only at capitals, so flagSettingPro2 becomes flag_setting_pro2.
		return CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, property);
	}

	private static HtmlJsonReBean result(int count, Integer flagSettingId) {
		return 0 == count ? new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "falgSetting " + flagSettingId + " unchanged") : new HtmlJsonReBean(flagSettingId);
	}
}
