/*
 * Adds a party whose phone, name and account all derive from the clock, then checks lookups by
 * phone, account and name. It then deletes the party and confirms the phone lookup comes back
 * empty.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mimevan.framework.TestApplication;
import com.mimevan.framework.middletier.dao.PartyDao;
import com.mimevan.framework.middletier.model.Party;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class PartyServiceTest {
	@Autowired
	private PartyService partyService;
	@Autowired
	private PartyDao partyDao;

	@Test
	public void phoneLookupsComeFromTheCache() {
		String phone = "137" + System.nanoTime() % 100000000;
		Party party = new Party();
		party.setName("张三" + phone);
		party.setPhone(phone);
		party.setAccount("acc" + phone);
		party = partyService.add(party);
		// assertSame demands the very instance that add returned, not merely an equal copy.
		assertSame(party, partyService.getByPhone(phone));
		assertEquals(party.getId(), partyDao.getByAccount("acc" + phone).getId());
		assertEquals(1, partyService.getListByName("张三" + phone).size());

		partyService.delete(party);
		// Deleting must also clear the phone lookup, which now has to give null.
		assertNull(partyService.getByPhone(phone));
	}
}
