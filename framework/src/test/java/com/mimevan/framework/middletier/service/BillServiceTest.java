/*
 * Checks that addBill stores a bill only when its code is new, letting the callback fill in data
 * first, and returns null for a repeat; the stored bill is then found by code and by an account
 * search and removed.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mimevan.framework.TestApplication;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.middletier.model.Bill;
import com.mimevan.framework.model.SearchCondition;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class BillServiceTest {
	@Autowired
	private BillService billService;

	private Bill bill(String account) {
		Bill bill = new Bill();
		bill.setAccount(account);
		bill.setType("M");
		bill.setAmount(new BigDecimal("12.50"));
		bill.setBegin(DateUtils.toDate("2017-03-01"));
		bill.setEnd(DateUtils.toDate("2017-03-31"));
		// initCode joins account, type and begin date, e.g. account AC123 with type M and begin
		// 2017-03-01 gives AC123M20170301.
		bill.initCode();
		return bill;
	}

	@Test
	public void addBillOnceUnderItsLock() {
		// The modulo keeps the account to at most nine digits after AC, unique per run.
		String account = "AC" + System.nanoTime() % 1000000000;
		Bill created = billService.addBill(bill(account), b -> {
			b.setData("{\"items\":3}");
			return b;
		});
		assertEquals(account + "M20170301", created.getCode());
		// A second bill with the same account, type and begin date has the same code, so addBill
		// returns null.
		assertNull(billService.addBill(bill(account), b -> b));
		assertEquals("{\"items\":3}", billService.read(created.getCode()).getData());

		SearchCondition sc = new SearchCondition(0, 10);
		SearchCondition.Term term = new SearchCondition.Term();
		term.setName("account");
		term.setValue(account);
		sc.getTerms().add(term);
		assertEquals(1, billService.search(sc).getTotalElements());

		billService.delete(billService.read(created.getCode()));
		assertNull(billService.read(created.getCode()));
	}
}
