/*
 * Drives the falgSetting endpoints through MockMvc against an in-memory H2 database, emptying
 * dd_falgsetting before each test. All calls share the instance's MockHttpSession. JUnit creates a
 * new instance per test by default, so each test starts signed out until it calls the login
 * endpoint. Some checks call DdFalgSettingService directly instead of going through a request.
 */
package cn.com.qj.bff.controller.ddFalgSetting;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.com.qj.bff.domain.dd.DdFalgSettingDomain;
import cn.com.qj.bff.service.dd.DdFalgSettingService;

import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
class FalgSettingConTest {
	@Autowired
	private MockMvc mvc;
	@Autowired
	private DdFalgSettingService ddFalgSettingService;
	private final MockHttpSession session = new MockHttpSession();

	@BeforeEach
	void clean(@Autowired JdbcTemplate jdbc) {
		jdbc.update("DELETE FROM dd_falgsetting");
	}

	private ResultActions call(String path) throws Exception {
		return mvc.perform(get("/web/dd/falgSetting/" + path).session(session));
	}

	private int id(ResultActions result) throws Exception {
		// A save puts the saved bean into dataObj as a JSON string, so it is parsed a second time
		// to reach flagSettingId.
		String dataObj = JsonPath.read(result.andReturn().getResponse().getContentAsString(), "$.dataObj");
		return JsonPath.read(dataObj, "$.flagSettingId");
	}

	private int save(String query) throws Exception {
		return id(call("saveFalgSetting.json?" + query));
	}

	@Test
	void savesReadsUpdatesAndDeletes() throws Exception {
		int id = save("flagSettingCode=shopName&flagSettingInfo=Shop&channelCode=web");
		call("updateFalgSetting.json?flagSettingId=" + id + "&flagSettingInfo=Renamed").andExpect(jsonPath("$.success").value(true));
		// Only flagSettingInfo was updated, so channelCode keeps its saved value. tenantCode comes
		// from configuration, and dataState is the 0 set on save.
		call("getFalgSetting.json?flagSettingId=" + id).andExpect(jsonPath("$.flagSettingInfo").value("Renamed"))
				.andExpect(jsonPath("$.channelCode").value("web")).andExpect(jsonPath("$.tenantCode").value("2021000001"))
				.andExpect(jsonPath("$.dataState").value(0));
		call("deleteFalgSetting.json?flagSettingId=" + id).andExpect(jsonPath("$.success").value(true));
		// A missing row is expected as an empty body.
		call("getFalgSetting.json?flagSettingId=" + id).andExpect(content().string(""));
		// The deleted id matches zero rows, so both this delete and the next update expect success
		// false.
		call("deleteFalgSetting.json?flagSettingId=" + id).andExpect(jsonPath("$.success").value(false));
		call("updateFalgSetting.json?flagSettingId=" + id + "&flagSettingInfo=x").andExpect(jsonPath("$.success").value(false));
		call("updateFalgSetting.json?flagSettingInfo=x").andExpect(jsonPath("$.success").value(false));
		call("deleteFalgSetting.json").andExpect(jsonPath("$.msg").value("null"));
	}

	@Test
	void pagesFuzzyAndExact() throws Exception {
		save("flagSettingCode=shopName");
		int second = save("flagSettingCode=shopLogo");
		save("flagSettingCode=other");
		// Fuzzy shop matches two of the three rows. With one row per page, the first page is
		// expected to hold the later save.
		call("queryFalgSettingPage.json?flagSettingCode=shop&rows=1&page=1").andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.list[0].flagSettingId").value(second));
		// Page 3 of one-row pages starts at offset 2, past both matches.
		call("queryFalgSettingNewPage.json?flagSettingCode=shop&rows=1&page=3").andExpect(jsonPath("$.list", hasSize(0)));
		// Without fuzzy, shop must equal the code exactly.
		assertEquals(0, ddFalgSettingService.queryFalgSettingPage(Map.of("flagSettingCode", "shop")).getTotal());
		assertEquals(1, ddFalgSettingService.queryFalgSettingPage(Map.of("flagSettingCode", "shopLogo")).getTotal());
	}

	@Test
	void changesStateOnlyFromTheStoredOneAndLoadsTheCache() throws Exception {
		int id = save("flagSettingCode=a");
		save("flagSettingCode=b");
		call("updateFalgSettingState.json?flagSettingId=" + id + "&dataState=1&oldDataState=0").andExpect(jsonPath("$.success").value(true));
		// Fails because the stored state is now 1, not 0.
		call("updateFalgSettingState.json?flagSettingId=" + id + "&dataState=2&oldDataState=0").andExpect(jsonPath("$.success").value(false));
		// Only the one state-1 row is loaded.
		call("queryDDFalgLoadCache.json").andExpect(jsonPath("$.dataObj").value(1));
	}

	@Test
	void createsThenUpdatesTheDateTimeSetting() throws Exception {
		// With nothing stored, the first call creates a row and answers with the saved JSON, read
		// through id(). The second call is expected to update that row and answer with its id.
		int id = id(call("updateFalgSettingForAt.json?flagSettingInfo=30"));
		call("updateFalgSettingForAt.json?flagSettingInfo=45").andExpect(jsonPath("$.dataObj").value(id));
		call("queryFalgSettingPageForAt.json").andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.list[0].flagSettingInfo").value("45")).andExpect(jsonPath("$.list[0].flagSettingPro2").value("1"));
	}

	@Test
	void answersTheSitePaydate() throws Exception {
		save("flagSettingCode=paydate&flagSettingScope=other");
		int id = save("flagSettingCode=paydate&flagSettingScope=oc&flagSettingInfo=30");
		// Of the two paydate rows, the one with scope oc is expected.
		call("getFalgSettingForPaydate.json").andExpect(jsonPath("$.flagSettingId").value(id));
	}

	@Test
	void menuBarComesFromTheSiteElseThePlatformElseDefaults() throws Exception {
		// With no rows, six default entries are expected, the last with dataState -1.
		call("queryOrderMenuBar.json").andExpect(jsonPath("$.dataObj", hasSize(6))).andExpect(jsonPath("$.dataObj[5].dataState").value(-1));
		DdFalgSettingDomain platform = new DdFalgSettingDomain();
		platform.setTenantCode("00000000");
		platform.setFlagSettingCode("orderMenuBar");
		platform.setFlagSettingType("orderMenuBar");
		platform.setFlagSettingInfo("Platform");
		// Goes through the service directly, so the tenant code is set by hand rather than taken
		// from configuration.
		ddFalgSettingService.saveFalgSetting(platform);
		call("queryOrderMenuBar.json").andExpect(jsonPath("$.dataObj[0].title").value("Platform"));
		save("flagSettingCode=orderMenuBar&flagSettingType=orderMenuBar&flagSettingInfo=Unpaid&flagSettingPro=1");
		// A row under the configured tenant is expected to replace both the other tenant's row and
		// the defaults.
		call("queryOrderMenuBar.json").andExpect(jsonPath("$.dataObj", hasSize(1)))
				.andExpect(jsonPath("$.dataObj[0].title").value("Unpaid")).andExpect(jsonPath("$.dataObj[0].dataState").value("1"));
	}

	@Test
	void keepsTheSignedInMembersSettings() throws Exception {
		call("getFalgSettingByPaydate.json?flagSettingCode=paydate").andExpect(content().string(""));
		// Stores a UserSession in the shared session for the calls that follow.
		mvc.perform(get("/web/login.json?userPcode=M001&merberCompname=Acme").session(session));
		String saved = call("saveFalgSettingByPaydate.json?flagSettingCode=paydate&flagSettingInfo=15&channelCode=web").andReturn().getResponse().getContentAsString();
		int id = JsonPath.read(saved, "$.dataObj");
		// Saving the same code again is expected to reuse the row's id.
		call("saveFalgSettingByPaydate.json?flagSettingCode=paydate&flagSettingInfo=20").andExpect(jsonPath("$.dataObj").value(id));
		call("updateFalgSettingByPaydate.json?flagSettingId=" + id + "&flagSettingInfo=25&channelCode=other").andExpect(jsonPath("$.success").value(true));
		// channelCode stays web although the update sent other, while flagSettingInfo takes the
		// new value.
		call("getFalgSettingByPaydate.json?flagSettingCode=paydate").andExpect(jsonPath("$.flagSettingId").value(id))
				.andExpect(jsonPath("$.flagSettingInfo").value("25")).andExpect(jsonPath("$.channelCode").value("web"))
				.andExpect(jsonPath("$.memberMname").value("Acme")).andExpect(jsonPath("$.dataState").value(1));
		// memberMcode is expected to hold the signed-in userPcode.
		call("getFalgSettingByUserdate.json?flagSettingCode=paydate").andExpect(jsonPath("$.memberMcode").value("M001"));
	}
}
