/*
 * Serves the tree of security resources, where each resource points to its parent by father id,
 * and the links between resources and roles. Plain lookups go through ScurityResourceDao, while
 * role-filtered queries, deletes and updates run SQL on JdbcTemplate. The tree builders start at
 * parent id 0 and recurse with at least one query per node, turning each resource into a map with
 * its children. getResTree and getResTrees keep only resources linked to the given role or roles.
 * getResJsTree lists every resource and marks the role's assigned leaves through
 * ScurityRoleResourceService; the recursive helpers return null for an empty level, so leaves
 * carry a null children entry.
 */
package com.mimevan.framework.middletier.service;

import com.alibaba.fastjson.JSONObject;
import com.mimevan.framework.middletier.dao.ScurityResourceDao;
import com.mimevan.framework.middletier.model.ScurityResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ScurityResourceService {

    @Autowired
    private ScurityResourceDao resourceDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ScurityRoleResourceService roleResourceService;


    /**
     * Spring Data save inserts when the entity is new and updates otherwise, and returns the
     * persisted instance.
     */
    public ScurityResource update(ScurityResource resource){
        return resourceDao.save(resource);
    }


    public List<ScurityResource> getResourceByFathId(int fatherId){

        return resourceDao.getResourceByFathId(fatherId);
    }

    public ScurityResource getResourceByCode(String code){
        return resourceDao.getResourceByCode(code);
    }

    public List<ScurityResource> getAllResource(){
        return resourceDao.findAll();
    }

    public ScurityResource getResourceById(Integer resId){
        return resourceDao.getResourceById(resId);
    }


    /**
     * Returns each resource linked to the role with this name, one map per link, with the role's
     * name and id beside the resource columns; no parent filter or ordering is applied.
     */
    @SuppressWarnings("all")
	public List<Map<String,Object>> getResourceByRole(String roleName){

        String sql="select e.resource_id as resourceId,e.father_id as fatherId,e.icon as icon," +
                "          e.resource_code as resourceCode,e.resource_name as resourceName,"  +
                "          e.resource_url as resourceUrl,r.role_name as roleName,r.role_id as roleId" +
                "    from scurity_resource e,scurity_role r,scurity_role_resource t" +
                "    where r.role_name=?" +
                "        and t.role_id=r.role_id" +
                "        and t.resource_id=e.resource_id";

        List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, new Object[]{roleName});

        return resList;
    }
    
    @SuppressWarnings("all")
	public List<Map<String,Object>> getResourceByRoleAndFather(String roleName,Integer fatherId){
    	
    	// The inner select gathers the role's resources, with order_number aliased as ordernum.
    	// The outer query keeps the children of one parent, drops duplicate rows and sorts by
    	// ordernum.
    	String sql="SELECT DISTINCT * from(" + 
    			"       select " + 
    			"            e.resource_id as resourceId,e.father_id as fatherId,e.icon as icon, " + 
    			"           e.resource_code as resourceCode,e.resource_name as resourceName, " + 
    			"           e.resource_url as resourceUrl,r.role_name as roleName,r.role_id as roleId  ,e.order_number as ordernum" + 
    			"       from scurity_resource e,scurity_role r,scurity_role_resource t  " + 
    			"        where r.role_name=? and t.role_id=r.role_id and t.resource_id=e.resource_id ) m where m.fatherId=? order by ordernum ";
    	
        List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, new Object[]{roleName,fatherId});

        return resList;
    }
    
    @SuppressWarnings("all")
	public List<Map<String,Object>> getResourceByRolesAndFather(List<Map<String,Object>> roles,Integer fatherId){

        // par holds one slot per role name followed by fatherId, matching the placeholders in
        // order. For two roles A and B the loop yields "and  r.role_name in ( ? ,? )" and par
        // becomes [A, B, fatherId].
        Object[] par=new Object[roles.size()+1];
        int i = 0;
        String appSql = "";
        // Role names are bound as parameters; only the placeholders are concatenated into the SQL.
        for(Map<String,Object> role : roles){
            if(i==0){
                appSql+="and"+"  r.role_name in ( ? ";
            }else{
                appSql+=","+"? ";
            }
            par[i]=role.get("roleName");
            i++;
        }
        // With no roles nothing matches, so a user without a role gets no resource.
        appSql+= i>0 ? ")" : "and 1=0";
        par[roles.size()]=fatherId;
    	
    	// appSql is spliced in right after the join conditions, which end with a space, so it
    	// continues the WHERE clause. Role columns are not selected here, so a resource reached
    	// through several of the roles yields identical rows, and DISTINCT merges them into one.
    	String sql="SELECT DISTINCT * from(" + 
			"       select " + 
			"            e.resource_id as resourceId,e.father_id as fatherId,e.icon as icon, " + 
			"           e.resource_code as resourceCode,e.resource_name as resourceName, " + 
			"           e.resource_url as resourceUrl ,e.order_number as ordernum " +
			"       from scurity_resource e,scurity_role r,scurity_role_resource t  " + 
			"        where   t.role_id=r.role_id and t.resource_id=e.resource_id "+appSql+") m where m.fatherId=? order by ordernum  ";
	
        List<Map<String, Object>> resList = jdbcTemplate.queryForList(sql, par);

        return resList;
    }
    
    public int getMaxNumByFather(Integer fatherId){
    	return resourceDao.getMaxNumByFatherId(fatherId);
    }
    
    /**
     * 权限列表
     */
    public List<ScurityResource> getResourceByFatherId(Integer fatherId){
    	return resourceDao.getResourceByFatherId(fatherId);
    }
    
    /**
     * Flattens all resources into grid rows, one map per resource with its parent's name. Each row
     * with a positive parent id costs one extra DAO lookup of that parent, and root rows get a
     * fixed label instead.
     */
    public List<Map<String,Object>> getTreeGrid(){
    	List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
    	List<ScurityResource> resourceList = getAllResource();    	
    	for(ScurityResource res : resourceList){
    		Map<String,Object> map = new HashMap<String,Object>();
    		map.put("resId", res.getResourceId());
    		map.put("parentId", res.getFatherId());
    		if(res.getFatherId()>0){
    			Integer id = res.getFatherId();
    			ScurityResource resource = resourceDao.getResourceId(id);   			
    			map.put("parentName", resource.getResourceName());
    		}else{
    			map.put("parentName", "无父级");
    		}
    		
    		map.put("name", res.getResourceName());
    		map.put("code", res.getResourceCode());
    		map.put("url", res.getResourceUrl());
    		mapList.add(map);
    	}
    	
    	return mapList;
    }
    
    /**
     * 带序号的权限列表
     */
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getTreeGridOrderNum(){
    	// Works like getTreeGrid but over the DAO's getResourceByFather list. Each row also gets
    	// orderNum from the entity and num, its 1-based position in that list, so the third
    	// resource returned gets num 3.
    	List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
    	List<ScurityResource> resourceList = resourceDao.getResourceByFather();
    	int count = 1;
    	for(ScurityResource res : resourceList){
    		Map<String,Object> map = new HashMap<String,Object>();
    		map.put("resId", res.getResourceId());
    		map.put("parentId", res.getFatherId());
    		if(res.getFatherId()>0){
    			Integer id = res.getFatherId();
    			ScurityResource resource = resourceDao.getResourceId(id);   			
    			map.put("parentName", resource.getResourceName());
    		}else{
    			map.put("parentName", "无父级");
    		}
    		
    		map.put("name", res.getResourceName());
    		map.put("code", res.getResourceCode());
    		map.put("url", res.getResourceUrl());
    		map.put("orderNum", res.getOrderNumber());
    		map.put("num", count);
    		mapList.add(map);
    		
    		count++;
    	}
    	
    	return mapList;
    }
    
    /**
     * Builds the menu tree for one role: the top level is the role's resources with parent id 0,
     * ordered by order number, and each node's children come from getResByFather. Resource ids go
     * through toString and parseInt, so the numeric type the JDBC driver returns does not matter.
     */
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getResTree(String roleName){
    	JSONObject jsb = new JSONObject();
    	List<Map<String,Object>> resList = new ArrayList<Map<String,Object>>();
    	int fatherId = 0;
        List<Map<String,Object>> fatherRes=getResourceByRoleAndFather(roleName,fatherId);

        for(Map<String,Object> res:fatherRes){
        	List<Map<String,Object>> childList = new ArrayList<Map<String,Object>>();
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("resId", res.get("resourceId"));
        	map.put("name", res.get("resourceName"));
        	map.put("code", res.get("resourceCode"));
        	map.put("url", res.get("resourceUrl"));
        	Integer parentId = Integer.parseInt(res.get("resourceId").toString());
        	childList = getResByFather(roleName,childList,parentId);
        	map.put("children", childList);
        	resList.add(map);
        }
        return resList;
    }
    /**
     * Appends the role's children of fatherId to childList, each with its own subtree, and returns
     * that same list; when there are no children it returns null instead.
     */
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getResByFather(String roleName,List<Map<String,Object>> childList,int fatherId){
        List<Map<String,Object>> fatherRes=getResourceByRoleAndFather(roleName,fatherId);
        if(fatherRes.size()<=0){
        	return null;
        }
        for(Map<String,Object> res:fatherRes){
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("resId", res.get("resourceId"));
        	map.put("name", res.get("resourceName"));
        	map.put("code", res.get("resourceCode"));
        	map.put("url", res.get("resourceUrl"));
        	Integer parentId = Integer.parseInt(res.get("resourceId").toString());
        	List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
        	mapList = getResByFather(roleName,mapList, parentId);
        	map.put("children", mapList);
        	childList.add(map);
        }
        return childList;
     }
    
    //多个角色获取权限
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getResTrees(List<Map<String,Object>> roles){
    	// Builds the same tree as getResTree for any number of roles, keeping a resource when at
    	// least one of the roles links to it; each role map must carry roleName.
    	JSONObject jsb = new JSONObject();
    	List<Map<String,Object>> resList = new ArrayList<Map<String,Object>>();
    	int fatherId = 0;
        List<Map<String,Object>> fatherRes=getResourceByRolesAndFather(roles,fatherId);

        for(Map<String,Object> res:fatherRes){
        	List<Map<String,Object>> childList = new ArrayList<Map<String,Object>>();
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("resId", res.get("resourceId"));
        	map.put("name", res.get("resourceName"));
        	map.put("code", res.get("resourceCode"));
        	map.put("url", res.get("resourceUrl"));
        	Integer parentId = Integer.parseInt(res.get("resourceId").toString());
        	childList = getResByFathers(roles,childList,parentId);
        	map.put("children", childList);
        	resList.add(map);
        }
        return resList;
    }
    /**
     * Multi-role counterpart of getResByFather: it fills and returns childList, or returns null
     * when fatherId has no children visible to the roles.
     */
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getResByFathers(List<Map<String,Object>> roles,List<Map<String,Object>> childList,int fatherId){
        List<Map<String,Object>> fatherRes=getResourceByRolesAndFather(roles,fatherId);
        if(fatherRes.size()<=0){
        	return null;
        }
        for(Map<String,Object> res:fatherRes){
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("resId", res.get("resourceId"));
        	map.put("name", res.get("resourceName"));
        	map.put("code", res.get("resourceCode"));
        	map.put("url", res.get("resourceUrl"));
        	Integer parentId = Integer.parseInt(res.get("resourceId").toString());
        	List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
        	mapList = getResByFathers(roles,mapList, parentId);
        	map.put("children", mapList);
        	childList.add(map);
        }
        return childList;
     }
    
    /**
     * Builds a tree of every resource, whatever the role, with id, text and children keys, and
     * marks with state.selected the leaves the role already owns. The role's links are fetched
     * once and passed down, so the membership checks run no further queries.
     */
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getResJsTree(Integer roleId){
    	JSONObject jsb = new JSONObject();
    	List<Map<String,Object>> resList = new ArrayList<Map<String,Object>>();
    	int fatherId = 0;
        List<ScurityResource> fatherRes=getResourceByFatherId(fatherId);
        List<Map<String,Object>> roleResList = roleResourceService.getResourceByRole(roleId);
        for(ScurityResource res:fatherRes){
        	List<Map<String,Object>> childList = new ArrayList<Map<String,Object>>();
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("id", res.getResourceId());
        	map.put("text", res.getResourceName() );
        	Integer parentId = res.getResourceId();
        	List<ScurityResource> resources = getResourceByFatherId(parentId); 
        	// 叶子节点若已分配给该角色则标记为选中
        	if(resources.size()==0){
        		for(Map<String,Object> map1:roleResList){
        			// parseInt gives an int, so comparing it with the Integer parentId unboxes it
        			// and compares values, not references.
        			if((Integer.parseInt(map1.get("resourceId").toString()))==parentId){
                		JSONObject joState = new JSONObject();
                		joState.put("selected", true);
                		map.put("state", joState);
                		break;
                	}
        		}
        	}
        	// Returns null when this top-level resource has no children, the same case the leaf
        	// check above handles.
        	childList = getResByRoleId(roleResList,roleId,childList,parentId);
        	map.put("children", childList);
        	resList.add(map);
        }
        return resList;
    }
    /**
     * Recursive step of getResJsTree: it lists the children of fatherId, marks the leaves found in
     * roleResList as selected, recurses into each child and returns childList, or null when
     * fatherId has no children. Each node is queried twice, once to test for children and once
     * inside its own recursive call.
     */
    @SuppressWarnings("unchecked")
	public List<Map<String,Object>> getResByRoleId(List<Map<String,Object>> roleResList,Integer roleId,List<Map<String,Object>> childList,int fatherId){
        List<ScurityResource> fatherRes=getResourceByFatherId(fatherId);
        if(fatherRes.size()<=0){
        	return null;
        }
        for(ScurityResource res:fatherRes){
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("id", res.getResourceId());
        	map.put("text", res.getResourceName());
        	
        	Integer parentId = res.getResourceId();
        	List<ScurityResource> resources = getResourceByFatherId(parentId); 
        	if(resources.size()==0){
        		for(Map<String,Object> map1:roleResList){
        			if((Integer.parseInt(map1.get("resourceId").toString()))==parentId){
                		JSONObject joState = new JSONObject();
                		joState.put("selected", true);
                		map.put("state", joState);
                		break;
                	}
        		}
        	}
        	
        	List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
        	mapList = getResByRoleId(roleResList,roleId,mapList, parentId);
        	map.put("children", mapList);
        	childList.add(map);
        }
        return childList;
     }
    
    
    /**
     * Returns the total number of rows removed. For resource 5 with one child 7 and no
     * grandchildren, 7 is removed first (1 row), then 5 (1 row, since 7 is already gone), for a
     * total of 2.
     */
    public int delResourceByRes(Integer resId){
    	// Deletes the resource and its whole subtree, deepest first; role-resource links are left
    	// in place.
    	int result = 0;
    	for(ScurityResource child : getResourceByFatherId(resId)){
    		result += delResourceByRes(child.getResourceId());
    	}
    	// The father_id condition also matches direct children, which the recursion above has
    	// already deleted.
    	String sql="DELETE from scurity_resource where resource_id=? or father_id=?";
    	result += jdbcTemplate.update(sql,resId,resId);
    	return result;
    }
    
    /**
     * Rewrites the name, code, url, parent and last update time of the row with the resource's id,
     * and leaves other columns such as icon and order number as they are. Returns the number of
     * rows changed, zero when no row has that id.
     */
    public int updateResourceByRes(ScurityResource resource){
    	String sql="update scurity_resource t set " +
    			"t.resource_name=?," +
    			"t.resource_code=?," +
    			"t.resource_url=?," +
    			"t.father_id=?," +
    			"t.last_update_time=? where resource_id=?";
    	int result = jdbcTemplate.update(sql,resource.getResourceName(),resource.getResourceCode(),
    			resource.getResourceUrl(),resource.getFatherId(),resource.getLastUpdateTime(),
    			resource.getResourceId());
    	return result;
    }
    
    public ScurityResource addResource(ScurityResource resource){
    	return resourceDao.save(resource);
    }
}
