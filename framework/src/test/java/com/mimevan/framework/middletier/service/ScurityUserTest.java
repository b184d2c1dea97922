/*
 * Covers user accounts and user-role links. The first test creates a user, then checks successful
 * and failed logins, lookups, a phone change, profile, head-image and password updates, and three
 * updateUser overloads, then deletes the user. The second test links a user to a role that owns
 * one menu resource, checks the role, user and menu lookups, and then removes the links. Phones
 * and names come from System.nanoTime so they do not collide with other rows.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.middletier.model.ScurityResource;
import com.mimevan.framework.middletier.model.ScurityRole;
import com.mimevan.framework.middletier.model.ScurityUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class ScurityUserTest {
	@Autowired
	private ScurityUserService userService;
	@Autowired
	private ScurityUserRoleService userRoleService;
	@Autowired
	private ScurityRoleService roleService;
	@Autowired
	private ScurityRoleResourceService roleResourceService;
	@Autowired
	private ScurityResourceService resourceService;

	/**
	 * Runs the login and returns the CustomBizException message. If nothing is thrown, fail throws
	 * instead, so the return after it only satisfies the method's return type. Any other exception
	 * propagates and fails the test.
	 */
	private static String loginError(Runnable login) {
		try {
			login.run();
		} catch (CustomBizException e) {
			return e.getErrMessage();
		}
		fail("no CustomBizException");
		return null;
	}

	@Test
	public void loginProfileAndPassword() {
		String phone = "135" + System.nanoTime() % 100000000;
		ScurityUser user = new ScurityUser();
		user.setUserName("u" + phone);
		user.setPhone(phone);
		user.setPassword("ABC123");
		user.setStatus(StatusEnum.VALID.getValue());
		// Given a user without an id, updateUser is expected to insert it and return the saved
		// user with its generated id.
		user = userService.updateUser(user);
		int uid = user.getId();

		// The password was saved as ABC123 and abc123 logs in, so password matching is expected to
		// ignore case. NEW and new below rely on the same rule.
		assertEquals(uid, (int) userService.userLogin(phone, "abc123").getId());
		assertEquals("密码不正确", loginError(() -> userService.userLogin(phone, "wrong")));
		// Prefixing a 1 gives a number that matches no user. Only the start of the error message
		// is compared.
		assertTrue(loginError(() -> userService.userLogin("1" + phone, "abc123")).startsWith("该手机号码不存在"));
		assertEquals(uid, (int) userService.checkUserExist(phone).getId());
		assertEquals(uid, (int) userService.getUserByUserName("u" + phone).getId());

		// The new number keeps the last eight digits behind a 136 prefix. After the change, the
		// old number must no longer resolve to a user.
		String newPhone = "136" + phone.substring(3);
		assertEquals(newPhone, userService.changePhone(newPhone, phone).getPhone());
		assertNull(userService.checkUserExist(phone));
		ScurityUser updated = userService.updateUserInfo(newPhone, "小王", "男", "5", "浙江", "杭州", "西湖区", "文三路", "文三路1号");
		assertEquals("小王", updated.getNickName());
		assertEquals("杭州", updated.getCity());
		userService.updateUserHeadImg("head/1.png", uid);
		Map<String, Object> info = userService.getUserAllInfo(newPhone);
		// The "5" passed to updateUserInfo comes back as feedYears.
		assertEquals("5", info.get("feedYears"));
		assertEquals("head/1.png", info.get("headImage"));
		assertEquals(1, userService.updatePwd(uid, "NEW"));
		assertEquals(uid, (int) userService.userLogin(newPhone, "new").getId());

		// Each updateUser overload returns the count of rows changed, 1 here.
		assertEquals(1, userService.updateUser(uid, "大王", newPhone, "女", "区域", "滨江"));
		assertEquals("滨江", userService.getUserById(uid).getDistrict());
		assertEquals(1, userService.updateUser(uid, "老王", newPhone, "男", "w" + phone));
		assertEquals("w" + phone, userService.getUserById(uid).getUserName());
		assertEquals(1, userService.updateUser(uid, "王", newPhone, "女"));
		assertEquals("王", userService.getUserInfo(newPhone).getNickName());
		assertTrue(userService.getAllUsers().stream().anyMatch(u -> u.getId() == uid));
		assertEquals(1, userService.delUserById(uid));
		assertNull(userService.getUserById(uid));
	}

	@Test
	public void userRolesAndMenus() {
		String s = String.valueOf(System.nanoTime() % 100000000);
		ScurityUser user = new ScurityUser();
		user.setPhone("134" + s);
		user.setPassword("x");
		user.setStatus(StatusEnum.VALID.getValue());
		int uid = userService.updateUser(user).getId();
		ScurityRole role = roleService.addRoleInfo("menu" + s, "", new Date());
		ScurityRole other = roleService.addRoleInfo("other" + s, "", new Date());
		ScurityResource top = new ScurityResource();
		top.setFatherId(0);
		top.setResourceCode("m" + s);
		top.setResourceName("菜单" + s);
		top = resourceService.addResource(top);
		// The role owns a single top-level resource, which getMenu must return as the first entry.
		roleResourceService.saveRoleRes(role.getRoleId(), top.getResourceId());

		userRoleService.addUserRole(uid, role.getRoleId());
		assertTrue(userRoleService.isHasRoleUser(role.getRoleId()));
		assertTrue(!userRoleService.isHasRoleUser(other.getRoleId()));
		List<Map<String, Object>> roles = userRoleService.getUserRolesByUser(uid);
		assertEquals("menu" + s, roles.get(0).get("roleName"));
		assertEquals("menu" + s, roleService.getRoleInfoByUser(uid).get(0).get("roleName"));
		assertEquals(uid, (int) userService.getUserByRole("menu" + s).get(0).getId());

		assertEquals("m" + s, userRoleService.getMenu(roles).get(0).get("code"));
		// A role map holding only roleName is enough for getMenu. Adding a role with no resources
		// must still leave this menu in the result.
		List<Map<String, Object>> two = Lists.newArrayList(roles.get(0), ImmutableMap.<String, Object>of("roleName", "other" + s));
		assertTrue(userRoleService.getMenu(two).stream().anyMatch(m -> ("m" + s).equals(m.get("code"))));

		assertEquals(1, userRoleService.delUserRoleByUser(uid));
		assertEquals(0, userRoleService.getUserRolesByUser(uid).size());
		// With no roles left, getMenu on the empty list gives an empty menu.
		assertEquals(0, userRoleService.getMenu(userRoleService.getUserRolesByUser(uid)).size());
		resourceService.delResourceByRes(top.getResourceId());
		roleResourceService.delRoleResByRole(role.getRoleId());
		userService.delUserById(uid);
	}
}
