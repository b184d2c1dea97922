package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Captcha;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;

/**
 * 验证码Dao Repository
 *
 */
@RepositoryRestResource(exported = false)
public interface CaptchaDao extends CrudRepository<Captcha, Long>,JpaSpecificationExecutor<Captcha> {
	/**
	 * 对某个用户发送的验证码描述， 按照失效时间降序排列
	 * @param sender
	 * @return
	 */
	@Query("select s from Captcha s where s.sender=:sender  ORDER BY s.expireTime desc  ")
	List<Captcha> getCaptchaBySender(@Param("sender") String sender);
}
