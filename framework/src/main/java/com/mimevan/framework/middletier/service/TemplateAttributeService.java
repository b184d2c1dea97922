/*
 * Provides CRUD and paging for template attributes. create stamps a VALID status and the creation
 * time, and delete only switches the status to DELETE before saving. Name lookups, getAll and
 * search see only VALID rows, whereas getById and read load by primary key regardless of status.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.TemplateAttributeDao;
import com.mimevan.framework.middletier.model.TemplateAttribute;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TemplateAttributeService implements IService<TemplateAttribute, TemplateAttribute> {

	public static final String CODE_BANNER = "BANNER";
	public static final String CODE_BRAND = "BRAND";

	@Autowired
	private TemplateAttributeDao dao;

	public TemplateAttribute getById(Long id){
		return dao.findOne(id);
	}

	public TemplateAttribute getByName(String name){
		return dao.getByName(name, StatusEnum.VALID.getValue());
	}

	public List<TemplateAttribute> getAll(){
		return dao.getAll(StatusEnum.VALID.getValue());
	}

	@Override
	public Page<TemplateAttribute> search(SearchCondition sc) {
		// Pages are ordered newest first by createtime. The VALID status check forms the base
		// predicate, which the search condition then extends.
		Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, new String[]{"createtime"});

		Specification<TemplateAttribute> spec = new Specification<TemplateAttribute>() {
			@Override
			public Predicate toPredicate(Root<TemplateAttribute> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
		    	Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
		    	return sc.getPredicate(root, builder, bp);
			}
		};
		return dao.findAll(spec, pageable);
	}

	@Override
	public TemplateAttribute create(TemplateAttribute obj) {
		obj.setStatus(StatusEnum.VALID.getValue());
		obj.setCreatetime(new Date());
		return dao.save(obj);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public TemplateAttribute read(String id) {
		// The string id must parse as a long, otherwise Long.parseLong throws
		// NumberFormatException.
		return dao.findOne(Long.parseLong(id));
	}

	@Override
	public TemplateAttribute update(TemplateAttribute obj) {
		// Saves the object as given, so status and createtime come from the passed entity rather
		// than being reset as in create.
		return dao.save(obj);
	}

	@Override
	public TemplateAttribute delete(TemplateAttribute obj) {
		//启用删除标记
		obj.setStatus(StatusEnum.DELETE.getValue());
		return dao.save(obj);
	}
}
