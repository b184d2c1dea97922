/*
 * Exercises page-UI records through the service: create, update, read, search and delete, with
 * creation cross-checked against the DAO's entity-and-action lookup. A second test checks that the
 * captcha DAO returns a sender's captchas ordered by expiry, latest first. Each test makes its
 * entity or sender name unique with System.nanoTime, so counts and orderings only see its own
 * rows.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mimevan.framework.TestApplication;
import com.mimevan.framework.middletier.dao.CaptchaDao;
import com.mimevan.framework.middletier.dao.PageUIDao;
import com.mimevan.framework.middletier.model.Captcha;
import com.mimevan.framework.middletier.model.PageUI;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class PageUIServiceTest {
	@Autowired
	private PageUIService pageUIService;
	@Autowired
	private PageUIDao pageUIDao;
	@Autowired
	private CaptchaDao captchaDao;

	@Test
	public void pageUiCrudAndLookup() {
		String entity = "PAGE_" + System.nanoTime();
		PageUI ui = new PageUI();
		ui.setEntity(entity);
		ui.setAction("detail");
		ui.setPageTitle("详情");
		ui.setPageType("html");
		ui.setPageText("<p>详情</p>");
		ui = pageUIService.create(ui);
		assertEquals(ui.getId(), pageUIDao.getByEntityAndAction(entity, "detail").getId());
		ui.setPageTitle("新详情");
		pageUIService.update(ui);
		assertEquals("新详情", pageUIService.read(ui.getId().toString()).getPageTitle());
		SearchCondition sc = new SearchCondition(0, 10);
		SearchCondition.Term term = new SearchCondition.Term();
		term.setName("entity");
		term.setValue(entity);
		sc.getTerms().add(term);
		// The term filters on the unique entity name, so exactly the one row created above must
		// match.
		assertEquals(1, pageUIService.search(sc).getTotalElements());
		pageUIService.delete(ui);
		// read takes the id as a string, and this assertion expects null for a deleted row rather
		// than an exception.
		assertNull(pageUIService.read(ui.getId().toString()));
	}

	@Test
	public void captchasNewestExpiryFirst() {
		String sender = "CS" + System.nanoTime() % 100000000;
		// The captchas are saved out of order (5, 15, 10 minutes), so the assertions prove the DAO
		// sorts them. Expiry descending gives c15, c10, c5, which puts c15 first and c5 third.
		for (int minutes : new int[] { 5, 15, 10 }) {
			Captcha captcha = new Captcha();
			captcha.setSender(sender);
			captcha.setCaptcha("c" + minutes);
			captcha.setExpireTime(new Date(System.currentTimeMillis() + minutes * 60000L));
			captchaDao.save(captcha);
		}
		List<Captcha> list = captchaDao.getCaptchaBySender(sender);
		assertEquals("c15", list.get(0).getCaptcha());
		assertEquals("c5", list.get(2).getCaptcha());
	}
}
