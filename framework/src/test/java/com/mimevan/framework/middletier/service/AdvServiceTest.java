/*
 * Creates an advert place with a per-run unique code, adds items to it and checks seq ordering,
 * CDN prefixing of pictures, paged searches joined with the place name, update and delete.
 * Deleting the place then removes it from code lookup and from search, and its code lists no
 * items.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimevan.framework.TestApplication;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.model.AdvItem;
import com.mimevan.framework.middletier.model.AdvItemResult;
import com.mimevan.framework.middletier.model.AdvPlace;
import com.mimevan.framework.model.SearchCondition;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class AdvServiceTest {
	@Autowired
	private AdvPlaceService advPlaceService;
	@Autowired
	private AdvItemService advItemService;

	/**
	 * Builds an item whose picture key is adv/<name>.png and returns what create gives back, which
	 * carries the assigned id.
	 */
	private AdvItem item(Long placeId, String name, int seq) {
		AdvItem item = new AdvItem();
		item.setAdvPlaceId(placeId);
		item.setName(name);
		item.setSeq(seq);
		item.setPic("adv/" + name + ".png");
		return advItemService.create(item);
	}

	@Test
	public void placesAndItems() {
		String code = "AD_" + System.nanoTime();
		AdvPlace place = new AdvPlace();
		place.setCode(code);
		place.setName("首页横幅");
		// DELETE is set on purpose: create must override it with VALID and fill createtime.
		place.setStatus(StatusEnum.DELETE.getValue());
		place = advPlaceService.create(place);
		assertEquals(Integer.valueOf(StatusEnum.VALID.getValue()), place.getStatus());
		assertNotNull(place.getCreatetime());
		assertEquals(place.getId(), advPlaceService.getByCode(code).getId());
		assertEquals("首页横幅", advPlaceService.read(place.getId().toString()).getName());
		assertTrue(advPlaceService.getAll().stream().anyMatch(p -> p.getId().equals(advPlaceService.getByCode(code).getId())));
		assertTrue(advPlaceService.getDataSourceList().stream().anyMatch(o -> "首页横幅".equals(o.getName())));

		// The items are created out of order so the listing must be sorted by seq, not by
		// insertion.
		AdvItem second = item(place.getId(), "second", 2);
		AdvItem first = item(place.getId(), "first", 1);
		List<AdvItem> items = advItemService.getListByAdvPlaceCode(code);
		assertEquals("first", items.get(0).getName());
		assertEquals("second", items.get(1).getName());
		assertEquals("http://cdn.test/adv/first.png", advItemService.read(first.getId().toString()).getPic());

		Page<AdvItemResult> asc = advItemService.searchByAdvPlaceIdOrderAsc(new SearchCondition(0, 10), place.getId());
		assertEquals(2, asc.getTotalElements());
		assertEquals("first", asc.getContent().get(0).getName());
		// The result row carries the place's name in place of its id.
		assertEquals("首页横幅", asc.getContent().get(0).getAdvPlaceId_result());
		assertTrue(advItemService.search(new SearchCondition(0, 100)).getContent().stream().anyMatch(r -> r.getId().equals(second.getId())));

		second.setName("renamed");
		advItemService.update(second);
		assertEquals("renamed", advItemService.read(second.getId().toString()).getName());
		advItemService.delete(second);
		// Removing one of the two items drops the count from 2 to 1.
		assertEquals(1, advItemService.searchByAdvPlaceIdOrderAsc(new SearchCondition(0, 10), place.getId()).getTotalElements());

		place.setName("改名");
		advPlaceService.update(place);
		assertEquals("改名", advPlaceService.getByCode(code).getName());
		advPlaceService.delete(place);
		assertNull(advPlaceService.getByCode(code));
		assertTrue(advItemService.getListByAdvPlaceCode(code).isEmpty());
		assertEquals(0, advPlaceService.search(new SearchCondition(0, 10)).getContent().stream().filter(p -> code.equals(p.getCode())).count());
	}
}
