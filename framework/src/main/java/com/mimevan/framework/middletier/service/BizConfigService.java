/*
 * Reads and writes Config rows through ConfigDao: lists by code or type, value lookup by numeric
 * id, a paged search newest first that a type term can narrow, and create, update and delete.
 * getDataSourceList maps the configs of one code to DataSourceOption entries. No query here adds a
 * status term, and delete removes the row.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.collect.Lists;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.ConfigDao;
import com.mimevan.framework.middletier.model.Config;
import com.mimevan.framework.model.DataSourceOption;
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
public class BizConfigService implements IService<Config, Config> {

	@Autowired
	private ConfigDao dao;

	public List<Config> getByCode(String code) {
		return dao.getConfigByCode(code);
	}

	public List<Config> getByType(int type) {
		return dao.getConfigByType(type);
	}

	/**
	 * Returns null both for a missing row and for a row whose value is null; a non-numeric id
	 * throws NumberFormatException.
	 */
	public String readValue(String id) {
		Config config = read(id);
		return config == null ? null : config.getValue();
	}

	@Override
	public Page<Config> search(SearchCondition sc) {
		Pageable pageable = new PageRequest(sc.getIndex().intValue(), sc.getSize()
				.intValue(), Sort.Direction.DESC, "createtime");
		Specification<Config> spec = new Specification<Config>() {
			@Override
			public Predicate toPredicate(Root<Config> root, CriteriaQuery<?> query,
			                             CriteriaBuilder builder) {
				Predicate bp = null;
				// The type term becomes the base predicate only when sc holds one; otherwise
				// sc.getPredicate gets null.
				if (sc.getTerm("type") != null) {
					bp = builder.equal(root.get("type"), sc.getTerm("type").getValue());
				}
				return sc.getPredicate(root, builder, bp);
			}
		};
		return dao.findAll(spec, pageable);
	}

	@Override
	public Config create(Config obj) {
		// Only createtime is stamped; no status is set, unlike the ad services.
		obj.setCreatetime(new Date());
		return dao.save(obj);
	}

	@Override
	public Config read(String id) {
		return dao.findOne(Long.parseLong(id));
	}

	@Override
	public Config update(Config obj) {
		return dao.save(obj);
	}

	@Override
	public Config delete(Config obj) {
		// Hard delete; the argument is returned as passed.
		dao.delete(obj);
		return obj;
	}

	public List<DataSourceOption> getDataSourceList(String code) {
		List<DataSourceOption> list = Lists.newArrayList();
		// One option per config, in the order the DAO returns them.
		for (Config config : dao.getConfigByCode(code)) {
			list.add(config.toDataSourceOption());
		}
		return list;
	}
}
