package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Bill;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * Bill entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface BillDao extends CrudRepository<Bill, String>, JpaSpecificationExecutor<Bill>  {
}
