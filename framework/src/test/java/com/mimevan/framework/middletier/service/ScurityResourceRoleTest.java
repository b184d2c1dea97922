/*
 * Takes one resource tree and two roles through their whole life. It creates a top node with two
 * children (order numbers 2 and 1), looks them up, updates them and reads them as tree grids. It
 * adds two roles and renames one, links roles to resources and reads the per-role, merged and JS
 * trees. Finally it deletes the links, the resources and one role. Every code and role name shares
 * one nanoTime suffix, so lookups and tree sizes see only this run's rows. Each step builds on the
 * state left by the steps before it.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.middletier.model.ScurityResource;
import com.mimevan.framework.middletier.model.ScurityRole;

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
public class ScurityResourceRoleTest {
	@Autowired
	private ScurityResourceService resourceService;
	@Autowired
	private ScurityRoleService roleService;
	@Autowired
	private ScurityRoleResourceService roleResourceService;

	/**
	 * Saves a resource whose URL is its code with a leading slash. Later calls rely on the
	 * returned object carrying the generated resourceId.
	 */
	private ScurityResource resource(String code, String name, int fatherId, int order) {
		ScurityResource res = new ScurityResource();
		res.setResourceCode(code);
		res.setResourceName(name);
		res.setResourceUrl("/" + code);
		res.setFatherId(fatherId);
		res.setOrderNumber(order);
		res.setCreateTime(new Date());
		return resourceService.addResource(res);
	}

	/**
	 * Returns the first map whose value at key, compared as a string, equals value, so an id
	 * matches whatever numeric or string type the map holds. It gives null when nothing matches,
	 * which the assertNull checks use to prove a row is gone.
	 */
	private static Map<String, Object> row(List<Map<String, Object>> rows, String key, Object value) {
		return rows.stream().filter(m -> value.toString().equals(String.valueOf(m.get(key)))).findFirst().orElse(null);
	}

	@Test
	public void resourcesRolesAndTheirTrees() {
		String s = String.valueOf(System.nanoTime());
		ScurityResource top = resource("sys" + s, "系统管理", 0, 1);
		ScurityResource users = resource("users" + s, "用户管理", top.getResourceId(), 2);
		ScurityResource roles = resource("roles" + s, "角色管理", top.getResourceId(), 1);
		assertEquals(users.getResourceId(), resourceService.getResourceByCode("users" + s).getResourceId());
		assertEquals("角色管理", resourceService.getResourceById(roles.getResourceId()).getResourceName());
		List<ScurityResource> children = resourceService.getResourceByFathId(top.getResourceId());
		// Children are expected sorted by order number: roles (1) comes before users (2), although
		// users was created first.
		assertEquals(Lists.newArrayList(roles.getResourceId(), users.getResourceId()), Lists.transform(children, ScurityResource::getResourceId));
		// This is the highest order number under a parent: 2 for top's children, and 0 for a
		// parent with no children.
		assertEquals(2, resourceService.getMaxNumByFather(top.getResourceId()));
		assertEquals(0, resourceService.getMaxNumByFather(roles.getResourceId()));

		users.setResourceName("用户列表");
		users.setLastUpdateTime(new Date());
		assertEquals(1, resourceService.updateResourceByRes(users));
		assertEquals("用户列表", resourceService.getResourceById(users.getResourceId()).getResourceName());
		// Each tree-grid row names its parent's resource name. The top row, whose fatherId is 0,
		// gets the fixed label asserted on the next line instead.
		assertEquals("系统管理", row(resourceService.getTreeGrid(), "resId", users.getResourceId()).get("parentName"));
		assertEquals("无父级", row(resourceService.getTreeGrid(), "resId", top.getResourceId()).get("parentName"));
		List<Map<String, Object>> ordered = resourceService.getTreeGridOrderNum();
		// This holds when rows are numbered 1 to size in list order. num must also be an Integer,
		// since a Long would not equal the boxed size.
		assertEquals(ordered.size(), ordered.get(ordered.size() - 1).get("num"));
		assertEquals(2, row(ordered, "resId", users.getResourceId()).get("orderNum"));

		ScurityRole admin = roleService.addRoleInfo("admin" + s, "管理员", new Date());
		ScurityRole viewer = roleService.addRoleInfo("viewer" + s, "只读", new Date());
		assertTrue(roleService.getAllRoles().stream().anyMatch(r -> r.getRoleId().equals(admin.getRoleId())));
		roleService.updateRoleInfo(viewer.getRoleId(), "reader" + s, "只读用户", new Date());
		assertEquals("reader" + s, roleService.getById(viewer.getRoleId()).getRoleName());

		// admin gets top and users, and viewer gets top and roles. The tree checks below rely on
		// this split.
		roleResourceService.saveRoleRes(admin.getRoleId(), top.getResourceId());
		roleResourceService.saveRoleRes(admin.getRoleId(), users.getResourceId());
		roleResourceService.saveRoleRes(viewer.getRoleId(), top.getResourceId());
		roleResourceService.saveRoleRes(viewer.getRoleId(), roles.getResourceId());
		assertTrue(roleResourceService.isHasResByRole(admin.getRoleId()));
		assertEquals(2, roleResourceService.getResourceByRole(admin.getRoleId()).size());
		assertEquals("admin" + s, roleResourceService.getRoleByRes(users.getResourceId()).get(0).get("roleName"));
		assertNotNull(roleResourceService.getRoleResById(admin.getRoleId(), users.getResourceId()));

		// admin's tree has one root (top) whose only child is users. roles is absent because admin
		// has no link to it, and the leaf has no children entry at all.
		List<Map<String, Object>> tree = resourceService.getResTree("admin" + s);
		assertEquals(1, tree.size());
		List<Map<String, Object>> leaves = (List<Map<String, Object>>) tree.get(0).get("children");
		assertEquals(1, leaves.size());
		assertEquals("users" + s, leaves.get(0).get("code"));
		assertNull(leaves.get(0).get("children"));
		// Merging admin with viewer, now renamed reader, unions the children under top: roles then
		// users, in order-number order.
		List<Map<String, Object>> merged = resourceService.getResTrees(Lists.newArrayList(
				ImmutableMap.<String, Object>of("roleName", "admin" + s), ImmutableMap.<String, Object>of("roleName", "reader" + s)));
		List<Map<String, Object>> both = (List<Map<String, Object>>) merged.get(0).get("children");
		assertEquals(Lists.newArrayList("roles" + s, "users" + s), Lists.transform(both, m -> m.get("code")));

		// The JS tree also lists resources the role is not linked to. Only linked ones carry a
		// state entry, so users has one and roles does not.
		Map<String, Object> jsTop = row(resourceService.getResJsTree(admin.getRoleId()), "id", top.getResourceId());
		List<Map<String, Object>> jsChildren = (List<Map<String, Object>>) jsTop.get("children");
		assertNotNull(row(jsChildren, "id", users.getResourceId()).get("state"));
		assertNull(row(jsChildren, "id", roles.getResourceId()).get("state"));

		assertEquals(2, roleResourceService.delRoleResByRole(admin.getRoleId()));
		assertTrue(!roleResourceService.isHasResByRole(admin.getRoleId()));
		// A grandchild makes the delete below cascade two levels: top, users, roles and leaf give
		// the count of 4.
		ScurityResource leaf = resource("leaf" + s, "用户详情", users.getResourceId(), 1);
		assertEquals(4, resourceService.delResourceByRes(top.getResourceId()));
		assertNull(resourceService.getResourceById(users.getResourceId()));
		assertNull(resourceService.getResourceById(leaf.getResourceId()));
		assertNull(row(resourceService.getTreeGrid(), "resId", leaf.getResourceId()));
		assertEquals(1, roleService.delRoleById(admin.getRoleId()));
		assertNull(roleService.getById(admin.getRoleId()));
	}
}
