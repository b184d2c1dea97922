/*
 * Manages security roles: it lists those whose status equals StatusEnum.VALID, loads, saves,
 * renames and deletes them, and reads a user's roles through a join on scurity_user_role. Writes
 * go through ScurityRoleDao, except the delete, which runs plain SQL on JdbcTemplate.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.dao.ScurityRoleDao;
import com.mimevan.framework.middletier.model.ScurityRole;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ScurityRoleService {
    @Autowired
    private ScurityRoleDao roleDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<ScurityRole> getAllRoles(){
        return roleDao.getAll(StatusEnum.VALID.getValue());
    }

    public ScurityRole getById(int roleId){
        return roleDao.findOne(roleId);
    }

    public int delRoleById(Integer id){
        // Removes only the scurity_role row and touches no link table; it returns the number of
        // rows deleted.
        String sql="delete from scurity_role where role_id=?";
        return jdbcTemplate.update(sql, new Object[]{id});
    }

    public ScurityRole updateRole(ScurityRole role){
        return roleDao.save(role);
    }
    
    public void updateRoleInfo(Integer id,String roleName,String remark,Date lastUpdateTime){
    	roleDao.updateRoleInfo(id, roleName, remark, lastUpdateTime);
    }
    
    public ScurityRole addRoleInfo(String roleName,String remark,Date createDate){
    	ScurityRole role = new ScurityRole();
    	role.setRoleName(roleName);
    	role.setRemark(remark);
    	role.setCreateTime(createDate);
    	// New roles get the VALID status, the same value getAllRoles filters on, so they appear in
    	// that list.
    	role.setStatus(StatusEnum.VALID.getValue());
    	roleDao.save(role);
    	return role;
    }
    
    @SuppressWarnings("all")
   	public List<Map<String,Object>> getRoleInfoByUser(Integer uid){
           // Each map carries roleId and roleName; the roleName key is what
           // ScurityResourceService.getResourceByRolesAndFather reads from each role.
           String sql="select " +
                   "       r.role_id as roleId,r.role_name as roleName" +
                   "    from scurity_user_role t ,scurity_role r" +
                   "    where t.user_id=? and t.role_id=r.role_id";

           List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, new Object[]{uid});

           return resList;
       }
}
