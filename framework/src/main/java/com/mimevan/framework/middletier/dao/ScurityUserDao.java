/*
 * Reads ScurityUser records by status, phone, user name, id or role, and applies bulk updates to
 * the phone, password, profile fields and head image, keyed by phone or id. The interface-level
 * @Transactional joins the caller's transaction or starts one, which the @Modifying statements
 * require. Those statements write straight to the database and skip the persistence context, so
 * users already loaded in the same context keep stale values.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.ScurityUser;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@RepositoryRestResource(exported = false)
public interface ScurityUserDao extends CrudRepository<ScurityUser, Integer>, JpaSpecificationExecutor<ScurityUser> {

	/**
	 * Returns every user with the given status, in no set order.
	 */
	@Query("select u from ScurityUser u where u.status=:status")
	List<ScurityUser> getAllUser(@Param("status") int status);
	
	/**
	 * 根据手机号查询用户
	 * @param phone
	 * @return
	 */
	@Query("select u from ScurityUser u where u.phone=:phone and u.status = :status")
	ScurityUser findUserByPhone(@Param(value="phone")String phone,@Param(value="status") int status);
	
	/**
	 * One login name is matched against both phone and userName, so either one finds the user. If
	 * one user's phone equals another user's name, both rows match and the single-result call
	 * fails.
	 */
	@Query("select u from ScurityUser u where (u.phone=:loginName or u.userName =:loginName ) and  u.status=:status")
	ScurityUser findUserByPhoneAndUserName(@Param(value="loginName")String loginName,@Param(value="status") int status);


	/**
	 * 更新手机号
	 * @param newPhone
	 * @param oldPhone
	 */
	@Modifying
	@Query("update ScurityUser u set u.phone=:newPhone where u.phone=:oldPhone")
	void updateUserPhone(@Param(value="newPhone")String newPhone,@Param(value="oldPhone")String oldPhone);
	
	
	/**
	 * Returns the number of rows updated: 1 for an existing id, 0 when no user has that id.
	 */
	@Modifying
	@Query("update ScurityUser u set u.password=:pwd where u.id=:uid")
	int updatePwd(@Param(value="pwd")String pwd,@Param(value="uid")int uid);

	/**
	 * 更新密码
	 * @param newPassowrd
	 * @param phone
	 */
	@Modifying
	@Query("update ScurityUser u set u.password=:newPassowrd where u.phone=:phone")
	void updateUserPassword(@Param(value="newPassowrd")String newPassowrd,@Param(value="phone")String phone);
	/**
	 * 更新基本信息 
	 */
	@Modifying
	@Query("update ScurityUser u set u.city=:city,u.fishYears=:fishYears,u.gender=:gender,u.nickName=:nickName,"
			+ "     u.province=:province,u.city=:city,u.area=:area,u.district=:district,u.areaDesc=:areaDesc where u.phone=:phone")
	void updateUserInfo(@Param(value="phone")String phone,@Param(value="nickName") String nickName,@Param(value="gender") String gender,
			@Param(value="fishYears") String fishYears ,@Param(value="province") String province,@Param(value="city") String city,
			@Param(value="area") String area ,@Param(value="district") String district ,@Param(value="areaDesc") String areaDesc);
	/**
	 * 更新头像
	 * @param headImage
	 * @param uid
	 */
	@Modifying
	@Query("update ScurityUser u set u.headerImagPath=:headImage where u.id=:uid")
	void updateUserHeadImg(@Param(value="headImage")String headImage,@Param(value="uid")Integer uid);
	/**
	 * 通过id查询对象
	 * @param memberId
	 * @return
	 */
	@Query("select u from ScurityUser u where u.id=?1")
	ScurityUser getUserById(Integer memberId);
	
	/**
	 * 按id删除用户
	 * @param uid
	 */
	@Modifying
	@Query("delete ScurityUser u where u.id=:uid")
	void updateUserHeadImg(@Param(value="uid")Integer uid);
	
	/**
	 * Matches the user name regardless of status, unlike the phone lookups above.
	 */
	@Query("select u from ScurityUser u where u.userName=:userName")
	ScurityUser findUserByUserName(@Param(value="userName")String userName);

	/**
	 * Native SQL over the scurity_user, scurity_user_role and scurity_role tables. The innermost
	 * select turns the role name into a role_id, the middle one collects the user ids linked to
	 * that role, and the outer one keeps the users with the given status. The = comparison needs
	 * the name to resolve to at most one role; a name with no role yields an empty list.
	 */
	@Query(value = "SELECT u.* FROM scurity_user u " +
				   "       WHERE u.id           IN (" +
				   "              SELECT t.user_id " +
				   "                    FROM scurity_user_role t " +
				   "              WHERE " +
				   "                   t.role_id =(" +
			       "                        SELECT r.role_id " +
			       "                             FROM scurity_role r" +
			       "                        WHERE r.role_name = :roleName" +
			       "              )" +
					"         )" +
				   "        and u.status = :status", nativeQuery = true)
	List<ScurityUser> getUserByRole(@Param("roleName") String roleName, @Param("status") Integer status);
}
