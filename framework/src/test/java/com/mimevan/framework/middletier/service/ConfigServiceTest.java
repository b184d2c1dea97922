/*
 * Checks AppService's update check and welcome picture against Version and AppWelcome config rows,
 * and the lookups of BizConfigService and ConfigService by code, type and id plus type-filtered
 * search. The version test assumes no such rows exist beforehand and deletes the ones it makes in
 * finally, so other runs start from the same state.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mimevan.framework.TestApplication;
import com.mimevan.framework.middletier.model.Config;
import com.mimevan.framework.model.SearchCondition;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import com.google.common.collect.Lists;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class ConfigServiceTest {
	@Autowired
	private BizConfigService bizConfigService;
	@Autowired
	private ConfigService configService;
	@Autowired
	private AppService appService;

	/**
	 * Creates a config row through BizConfigService and returns the saved entity, which carries
	 * the id later used for lookup and delete.
	 */
	private Config config(String code, String name, String value, int type) {
		Config config = new Config();
		config.setCode(code);
		config.setName(name);
		config.setValue(value);
		config.setType(type);
		return bizConfigService.create(config);
	}

	@Test
	public void appVersionAndWelcome() {
		// With no version rows, any version counts as latest, and with no welcome row the picture
		// is an empty string.
		assertEquals(true, appService.appUpdateVersion(1L).get("latest"));
		assertEquals("", appService.getWelcome().get("pic"));
		// Version rows share code Version and type 901; the welcome picture uses code AppWelcome
		// and type 902.
		List<Config> made = Lists.newArrayList(config("Version", "AppVersion", "1.2.3", 901),
				config("Version", "AppDesc", "修复问题", 901), config("Version", "AppUrl", "http://app.test/a.apk", 901),
				config("Version", "AppForce", "true", 901), config("AppWelcome", "pic", "welcome.png", 902));
		try {
			// The expectations rank 1.2.3 as 123: 122 is reported out of date with the configured
			// description, URL and force flag, while 123 counts as latest.
			Map older = appService.appUpdateVersion(122L);
			assertEquals(false, older.get("latest"));
			assertEquals("修复问题", older.get("desc"));
			assertEquals("http://app.test/a.apk", older.get("url"));
			assertEquals(true, older.get("force"));
			assertEquals("1.2.3", older.get("latestVersion"));
			assertEquals(true, appService.appUpdateVersion(123L).get("latest"));
			assertEquals("welcome.png", appService.getWelcome().get("pic"));
		} finally {
			made.forEach(bizConfigService::delete);
		}
	}

	@Test
	public void lookupsAndSearch() {
		String code = "CF_" + System.nanoTime();
		Config a = config(code, "甲", "A", 77);
		config(code, "乙", "B", 78);
		// Two rows share one code, and both lookups by code return both.
		assertEquals(2, bizConfigService.getByCode(code).size());
		assertEquals(2, configService.getConfigByCode(code).size());
		assertTrue(bizConfigService.getByType(77).stream().anyMatch(c -> c.getId().equals(a.getId())));
		assertEquals(1, configService.getConfigByType(78).stream().filter(c -> code.equals(c.getCode())).count());
		assertEquals("A", bizConfigService.readValue(a.getId().toString()));
		assertEquals("A", configService.getById(a.getId()).getValue());
		// Each option's value is the config's value and its name the config's name.
		assertEquals("乙", bizConfigService.getDataSourceList(code).stream().filter(o -> "B".equals(o.getValue())).findFirst().get().getName());

		SearchCondition byType = new SearchCondition(0, 100);
		SearchCondition.Term term = new SearchCondition.Term();
		term.setName("type");
		term.setValue("77");
		byType.getTerms().add(term);
		// The type term is given as the string "77", yet every returned row must have the integer
		// type 77.
		assertTrue(bizConfigService.search(byType).getContent().stream().allMatch(c -> c.getType() == 77));
		assertTrue(bizConfigService.search(new SearchCondition(0, 100)).getTotalElements() >= 2);
	}
}
