/*
 * Creates a template and one attribute tied to it, then checks each lookup both services offer,
 * plus the DAO's lookup of valid attributes by template id. It then deletes both and confirms they
 * are no longer found. The nanoTime suffix on the code and names keeps the lookups to this run's
 * rows.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.dao.TemplateAttributeDao;
import com.mimevan.framework.middletier.model.Template;
import com.mimevan.framework.middletier.model.TemplateAttribute;
import com.mimevan.framework.model.SearchCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class TemplateServiceTest {
	@Autowired
	private TemplateService templateService;
	@Autowired
	private TemplateAttributeService attributeService;
	@Autowired
	private TemplateAttributeDao attributeDao;

	@Test
	public void templatesAndAttributes() {
		String s = String.valueOf(System.nanoTime());
		Template template = new Template();
		template.setCode("T" + s);
		template.setName("模板" + s);
		template = templateService.create(template);
		assertEquals(template.getId(), templateService.getByCode("T" + s).getId());
		assertEquals("模板" + s, templateService.getById(template.getId()).getName());
		assertTrue(templateService.getAll().stream().anyMatch(t -> ("T" + s).equals(t.getCode())));
		// The search asks for a page of 1000 rows, so it finds this template only if it falls
		// within the first 1000.
		assertTrue(templateService.search(new SearchCondition(0, 1000)).getContent().stream().anyMatch(t -> ("T" + s).equals(t.getCode())));

		TemplateAttribute attribute = new TemplateAttribute();
		attribute.setTemplateId(template.getId());
		attribute.setName("颜色" + s);
		attribute = attributeService.create(attribute);
		assertEquals(attribute.getId(), attributeService.getByName("颜色" + s).getId());
		assertTrue(attributeService.getAll().stream().anyMatch(a -> ("颜色" + s).equals(a.getName())));
		// Only attributes with the VALID status value are requested, so a new attribute must count
		// as valid and be the template's only one.
		assertEquals(Lists.newArrayList(attribute.getId()), Lists.transform(attributeDao.getByTemplateId(template.getId(), StatusEnum.VALID.getValue()), TemplateAttribute::getId));
		assertTrue(attributeService.search(new SearchCondition(0, 1000)).getTotalElements() >= 1);

		attributeService.delete(attribute);
		assertNull(attributeService.getByName("颜色" + s));
		templateService.delete(template);
		assertNull(templateService.getByCode("T" + s));
		// After delete, getAll must stop listing the template too, not just getByCode.
		assertTrue(templateService.getAll().stream().noneMatch(t -> ("T" + s).equals(t.getCode())));
	}
}
