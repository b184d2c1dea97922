/*
 * Reads and writes the links between security roles and resources in scurity_role_resource, partly
 * through ScurityRoleResourceDao and partly with plain SQL on JdbcTemplate. The SQL reads join the
 * link table to scurity_resource or scurity_role and return one map per row, keyed by the column
 * aliases.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.dao.ScurityRoleResourceDao;
import com.mimevan.framework.middletier.model.ScurityRoleResource;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ScurityRoleResourceService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ScurityRoleResourceDao roleResourceDao;

    //判断角色是否分配资源
    public Boolean isHasResByRole(int roleId){
        // Any link row for the role, however many, makes the result true.
        List<ScurityRoleResource> scurityRoleResourceList=roleResourceDao.getByRoleId(roleId);
        if(scurityRoleResourceList.size()>0){
            return true;
        }
        return false;
    }

    /**
     * Each map holds url, name, resourceId and code; ScurityResourceService.getResJsTree reads the
     * resourceId key to mark the role's resources as selected.
     */
    public List<Map<String,Object>>getResourceByRole(Integer roleId){
        String sql="select r.resource_url as url,r.resource_name as name,r.resource_id as resourceId,r.resource_code as code" +
                "    from scurity_role_resource t,scurity_resource r" +
                "    where t.role_id=? and t.resource_id=r.resource_id";

        List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, new Object[]{roleId});

        return resList;
    }


    /**
     * Inverse of getResourceByRole: each map holds roleId and roleName of a role linked to the
     * resource.
     */
    public List<Map<String,Object>> getRoleByRes(Integer resId){
        String sql="SELECT r.role_id as roleId,r.role_name as roleName" +
                "    FROM scurity_role_resource t,scurity_role r" +
                "    WHERE t.role_id = r.role_id" +
                "        and t.resource_id =? ";

        List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, new Object[]{resId});

        return resList;
    }

    /**
     * Returns the number of link rows removed. saveRoleRes only inserts, so it does not remove
     * links the role already has.
     */
    public int delRoleResByRole(Integer roleId){
        String sql="delete from scurity_role_resource where role_id=?";
        return jdbcTemplate.update(sql, new Object[]{roleId});
    }

    public void saveRoleRes(Integer roleId,Integer resId){
        ScurityRoleResource roleRes = new ScurityRoleResource();
        roleRes.setResourceId(resId);
        roleRes.setRoleId(roleId);
        roleResourceDao.save(roleRes);
    }

    public ScurityRoleResource getRoleResById(Integer roleId,Integer resId){
        return roleResourceDao.getRoleResById(roleId, resId);
    }
}
