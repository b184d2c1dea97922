/*
 * Looks up Party records by phone, account or name.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Party;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * Party entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface PartyDao extends CrudRepository<Party, Long>, JpaSpecificationExecutor<Party> {
	/**
	 * Derived query on phone: it returns null when none matches and fails if more than one party
	 * shares the phone. The account lookup below behaves the same way.
	 */
	Party getByPhone(String phone);
	Party getByAccount(String account);
	/**
	 * Names are not treated as unique, so this lookup returns every party with the name.
	 */
	@Query("select t from Party t where t.name=:name")
	List<Party> getListByName(@Param("name") String name);
}
