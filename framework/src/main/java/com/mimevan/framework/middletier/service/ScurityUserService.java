/*
 * Wraps reads and updates of users in the scurity_user table. Lookups by phone or role, and the
 * full list, pass the VALID status. Lookups by login name or id pass no status. Most reads and
 * some writes go through ScurityUserDao, while deletion and several column updates run SQL
 * directly through JdbcTemplate. Methods that change a user identified by phone first confirm an
 * active user exists through checkUserExist, and raise CustomBizException if none does.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.middletier.dao.ScurityUserDao;
import com.mimevan.framework.middletier.model.ScurityUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ScurityUserService {
       private static Logger logger = LoggerFactory.getLogger(ScurityUserService.class);
    @Autowired
    private ScurityUserDao userDao;
    @Autowired
    JdbcTemplate jdbcTemplate;

    public List<ScurityUser> getUserByRole(String roleName){
        return  userDao.getUserByRole(roleName,StatusEnum.VALID.getValue());
    }

    public ScurityUser getUserInfo(String phone){
        return userDao.findUserByPhone(phone,StatusEnum.VALID.getValue());
    }

    /**
     * Unlike the phone-based lookups, no status value is passed here, so which users come back
     * depends entirely on the DAO query.
     */
    public ScurityUser getUserByUserName(String loginName){
        return userDao.findUserByUserName(loginName);
    }

    /**
     * Loads by primary key without any status filter.
     */
    public ScurityUser getUserById(int uid){
        return  userDao.findOne(uid);
    }

    /**
     * Persists the given entity as it is and returns the instance the DAO hands back.
     */
    public ScurityUser updateUser(ScurityUser user){

        return userDao.save(user);
    }

    /**
     * Only users with VALID status are found. An unknown phone and a password mismatch raise
     * separate CustomBizException messages, and the loaded entity is returned on success.
     */
    public ScurityUser userLogin(String phone,String password){
        ScurityUser user=userDao.findUserByPhone(phone,StatusEnum.VALID.getValue());
        if (user==null){
            throw new CustomBizException("该手机号码不存在,"+phone);
        }else if (!user.getPassword().equalsIgnoreCase(password)){
            throw new CustomBizException("密码不正确");
        }
        return  user;
    }


    /**
     * Returns null rather than throwing when no active user has this phone; changePhone and
     * updateUserInfo turn that null into their own error.
     */
    public ScurityUser checkUserExist(String phone){
        return userDao.findUserByPhone(phone,StatusEnum.VALID.getValue());
    }


    public ScurityUser changePhone(String newPhone, String oldPhone){
        ScurityUser user;
        ScurityUser existUser=checkUserExist(oldPhone);
        if(existUser ==null ){
            throw new CustomBizException("用户手机号不存在,"+oldPhone);
        }else{
            user= existUser;
            // The row is matched by the old phone. The already loaded entity is then patched in
            // memory, so the returned user shows the new phone without a second query.
            userDao.updateUserPhone(newPhone,oldPhone);
            user.setPhone(newPhone);
        }
        return user;
    }

    public void updateUserHeadImg(String headImage, Integer uid){
           userDao.updateUserHeadImg(headImage,uid);
    }


    public ScurityUser updateUserInfo(String phone, String nickName,  String gender, String feedYears, String province, String city, String area, String district,String areaDesc){
        ScurityUser user;
        ScurityUser existUser=checkUserExist(phone);
        if(existUser ==null ){
            throw new CustomBizException("用户手机号不存在,"+phone);
        }else{
            // After the write the user is read again by phone, so the returned object carries the
            // stored values rather than just the arguments.
            userDao.updateUserInfo(phone,nickName,gender,feedYears,province,city,area,district,areaDesc);
            user=getUserInfo(phone);
        }
        return user;
    }

    /**
     * Copies a fixed set of fields into a map for the caller; the keys headImage and feedYears are
     * filled from getHeaderImagPath and getFishYears.
     */
    public Map<String,Object> getUserAllInfo(String phone){
         Map<String,Object> data=new HashMap<>();
         ScurityUser user=getUserInfo(phone);
         if (user==null){
             throw new CustomBizException("用户手机号不存在,"+phone);
         }else{
             data.put("phone",user.getPhone());
             data.put("nickName",user.getNickName());
             data.put("headImage",user.getHeaderImagPath());
             data.put("gender",user.getGender());
             data.put("feedYears",user.getFishYears());
             data.put("province",user.getProvince());
             data.put("city",user.getCity());
             data.put("area",user.getArea());
             data.put("district",user.getDistrict());
         }
         return data;
    }


    public List<ScurityUser> getAllUsers(){
          return  userDao.getAllUser(StatusEnum.VALID.getValue());
    }


    /**
     * Removes the row itself instead of changing a status. Returns the affected row count, which
     * is 0 when the id is absent.
     */
    public int delUserById(Integer uid){
        final String sql="delete from scurity_user where id=?";
        return jdbcTemplate.update(sql,new Object[]{uid});
    }


    public int updateUser(Integer userId,String name,String phone,String gender,String areaDesc,String district){
        // The parameter array must follow the placeholder order: areaDesc, district, gender, nick
        // name, phone, and the id last for the WHERE clause.
        String sql = "update scurity_user u set u.area_desc=?,u.district=?,u.gender=?,u.nick_name=?,u.phone=? where u.id=?";
        return jdbcTemplate.update(sql, new Object[]{areaDesc, district, gender, name, phone, userId});
    }

    public int updateUser(Integer userId,String name,String phone,String gender,String username){
        // Same positional pattern as the overload above, but writes user_name instead of the two
        // area columns.
        String sql = "update scurity_user u set u.user_name=?,u.gender=?,u.nick_name=?,u.phone=? where u.id=?";
        return jdbcTemplate.update(sql, new Object[]{username,gender, name, phone, userId});
    }


    public int updateUser(Integer userId,String name,String phone,String gender){
        String sql = "update scurity_user u set u.gender=?,u.nick_name=?,u.phone=? where u.id=?";
        return jdbcTemplate.update(sql, new Object[]{gender, name, phone, userId});
    }

    public int update(ScurityUser user){
        // Writes only the password column, using the entity's password and id; other fields on the
        // object are not touched.
        String sql = "update scurity_user u set u.password=? where u.id=?";
        return jdbcTemplate.update(sql, new Object[]{user.getPassword(), user.getId()});
    }


    public int updatePwd(int uid,String pwd){
           // Goes through the DAO rather than JdbcTemplate, and the DAO takes the password before
           // the id.
           return  userDao.updatePwd(pwd,uid);
    }

}
