/*
 * Manages the links between users and roles in scurity_user_role and turns a user's roles into a
 * menu tree. Link reads and deletes use plain SQL on JdbcTemplate, while inserts and the by-role
 * check go through ScurityUserRoleDao. The menu is built by handing off to the tree builders of
 * ScurityResourceService.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.dao.ScurityUserRoleDao;
import com.mimevan.framework.middletier.model.ScurityUserRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ScurityUserRoleService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ScurityUserRoleDao userRoleDao;

    @Autowired
    private ScurityResourceService resourceService;


    //判断是否有角色用户
    public Boolean isHasRoleUser(Integer roleId){
        List<ScurityUserRole> scurityUserRoles=userRoleDao.getByRoleId(roleId);
        if(scurityUserRoles.size()>0){
            return true;
        }
        return false;
    }

    @SuppressWarnings("all")
	public List<Map<String,Object>> getUserRolesByUser(Integer uid){
        // Each row carries the link id, userId, roleId and roleName, so the result can go straight
        // to getMenu, which reads roleName.
        String sql = "select r.id,r.user_id as userId,t.role_id as roleId,t.role_name as roleName" +
                "    from scurity_user_role r,scurity_role t" +
                "    where r.role_id=t.role_id and r.user_id=?";

        List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, new Object[]{uid});

        return resList;
    }

    public int delUserRoleByUser(Integer uid){
        String sql = "delete from scurity_user_role where user_id=?";

        // Returns the number of links removed, zero when the user had none.
        int i = jdbcTemplate.update(sql, new Object[]{uid});

        return i;
    }

    public void addUserRole(Integer uid,Integer roleId){
        ScurityUserRole userRole = new ScurityUserRole();
        userRole.setUserId(uid);
        userRole.setRoleId(roleId);
        userRoleDao.save(userRole);
    }

    /**
     * Each entry of roleList needs a roleName key. The result is a list of top-level menu nodes
     * with resId, name, code, url and children, built recursively from the resources whose parent
     * id is 0.
     */
    public List<Map<String,Object>> getMenu(List<Map<String,Object>> roleList){
    	List<Map<String,Object>> childList = new ArrayList<Map<String,Object>>();
    	List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
    	int count = 0;
    	// A single role goes through the one-role query; an empty list takes the multi-role path,
    	// which then matches no resource.
    	if(roleList.size()==1){
    		String roleName = roleList.get(0).get("roleName").toString();
    		mapList = resourceService.getResTree(roleName);
    	}else{
    		mapList = resourceService.getResTrees(roleList);
    	}
    	
    	return mapList;
    }
}
