/*
 * Applies the same CRUD and paging pattern to templates. create sets status VALID and a creation
 * timestamp, and delete marks the row DELETE instead of removing it. Code lookups, getAll and
 * search consider VALID rows only, while getById and read ignore status.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.TemplateDao;
import com.mimevan.framework.middletier.model.Template;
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
public class TemplateService implements IService<Template, Template> {

	public static final String CODE_BANNER = "BANNER";
	public static final String CODE_BRAND = "BRAND";

	@Autowired
	private TemplateDao dao;

	public Template getById(Long id){
		return dao.findOne(id);
	}

	public Template getByCode(String code){
		return dao.getByCode(code, StatusEnum.VALID.getValue());
	}

	public List<Template> getAll(){
		return dao.getAll(StatusEnum.VALID.getValue());
	}

	@Override
	public Page<Template> search(SearchCondition sc) {
		// The newest templates come first, and the VALID filter is the base predicate handed to
		// the search condition.
		Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, new String[]{"createtime"});

		Specification<Template> spec = new Specification<Template>() {
			@Override
			public Predicate toPredicate(Root<Template> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
		    	Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
		    	return sc.getPredicate(root, builder, bp);
			}
		};
		return dao.findAll(spec, pageable);
	}

	@Override
	public Template create(Template obj) {
		obj.setStatus(StatusEnum.VALID.getValue());
		obj.setCreatetime(new Date());
		return dao.save(obj);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Template read(String id) {
		// Non-numeric ids fail in Long.parseLong with NumberFormatException.
		return dao.findOne(Long.parseLong(id));
	}

	@Override
	public Template update(Template obj) {
		// Persists the entity unchanged; unlike create, it leaves status and createtime as they
		// are on the object.
		return dao.save(obj);
	}

	@Override
	public Template delete(Template obj) {
		//启用删除标记
		obj.setStatus(StatusEnum.DELETE.getValue());
		return dao.save(obj);
	}
}
