/*
 * Builds a root with children P (seq 2) and O (seq 1), plus a grandchild C under P. It checks
 * lookups by root code and by code plus parent, child listing, search by parent, the id path to a
 * node and the flattened option lists, then deletes C. Only the root's code is unique per run; the
 * child codes are told apart by their parent id.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.middletier.model.Taxonomy;
import com.mimevan.framework.model.DataSourceOption;
import com.mimevan.framework.model.SearchCondition;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class TaxonomyServiceTest {
	@Autowired
	private TaxonomyService taxonomyService;

	private Taxonomy node(String code, Long parentId, int seq) {
		Taxonomy t = new Taxonomy();
		t.setCode(code);
		t.setName("名" + code);
		t.setParentId(parentId);
		t.setSeq(seq);
		return taxonomyService.create(t);
	}

	@Test
	public void treeLookupsPathsAndOptionLists() {
		String s = String.valueOf(System.nanoTime());
		Taxonomy root = node("ROOT" + s, null, 0);
		Taxonomy province = node("P", root.getId(), 2);
		Taxonomy other = node("O", root.getId(), 1);
		Taxonomy city = node("C", province.getId(), 0);
		assertEquals(root.getId(), taxonomyService.getRootCode("ROOT" + s).getId());
		assertEquals(city.getId(), taxonomyService.getByCodeParentId("C", province.getId()).getId());
		List<Taxonomy> children = taxonomyService.getListByRootCode("ROOT" + s);
		// The expected order is P then O. Creation order and descending seq would both give this;
		// ascending seq would not.
		assertEquals(Lists.newArrayList(province.getId(), other.getId()), Lists.transform(children, Taxonomy::getId));
		assertEquals(0, taxonomyService.getListByRootCode("NONE" + s).size());
		assertEquals(2, taxonomyService.search(new SearchCondition(0, 10), root.getId()).getTotalElements());
		// A null parent id is expected to return only top-level nodes.
		assertTrue(taxonomyService.search(new SearchCondition(0, 100), null).getContent().stream().allMatch(t -> t.getParentId() == null));

		// The path to C runs from below the root down to C: P, then C, without the root itself.
		assertEquals(Lists.newArrayList(province.getId(), city.getId()), taxonomyService.getValueList(city.getId()));
		assertEquals("名C", taxonomyService.getDataSourceList(province.getId()).get(0).getName());

		// All three descendants are listed, with C second at level 1, right after its parent.
		List<DataSourceOption> withLeaves = taxonomyService.getFullDataSourceList(root.getId(), true);
		assertEquals(3, withLeaves.size());
		assertEquals(city.getId(), withLeaves.get(1).getValue());
		assertEquals(1, withLeaves.get(1).getLevel());
		// Without leaves, P stays because it has a child, while C and O, having none, are left
		// out.
		List<DataSourceOption> noLeaves = taxonomyService.getFullDataSourceList(null, false);
		assertTrue(noLeaves.stream().anyMatch(o -> province.getId().equals(o.getValue())));
		assertTrue(noLeaves.stream().noneMatch(o -> city.getId().equals(o.getValue()) || other.getId().equals(o.getValue())));

		taxonomyService.delete(city);
		assertEquals(0, taxonomyService.getListByParentId(province.getId()).size());
		assertNull(taxonomyService.getByCodeParentId("C", province.getId()));
	}
}
