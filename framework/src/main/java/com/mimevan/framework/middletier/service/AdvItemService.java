/*
 * Serves ad items, either all valid items of a place found by its code or a page of valid items
 * filtered by place and ordered by seq. Paging goes through one search method that builds a JPA
 * Specification, runs it through the DAO, and maps each item to a result carrying its place's name
 * fetched from AdvPlaceService. Delete only marks the status, so both list queries, which filter
 * on VALID, stop returning the item.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.collect.Lists;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.AdvItemDao;
import com.mimevan.framework.middletier.model.AdvItem;
import com.mimevan.framework.middletier.model.AdvItemResult;
import com.mimevan.framework.middletier.model.AdvPlace;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AdvItemService implements IService<AdvItem, AdvItemResult> {
	@Autowired
	private AdvPlaceService advPlaceService;

	@Autowired
	private AdvItemDao dao;

	/**
	 * Resolves the code to a valid place first; if no valid place has this code, the list is
	 * empty.
	 */
	public List<AdvItem> getListByAdvPlaceCode(String advPlaceCode) {
		AdvPlace obj = advPlaceService.getByCode(advPlaceCode);
		if (obj == null)
			return Lists.newArrayList();
		return dao.getListByAdvPlaceId(obj.getId(), StatusEnum.VALID.getValue());
	}

	@Override
	public Page<AdvItemResult> search(SearchCondition sc) {
		// No place filter (null id) and seq descending, so the highest seq comes first across all
		// places.
		return this.search(sc, null, Sort.Direction.DESC);
	}

	//根据广告位查询广告项，按seq升序
	public Page<AdvItemResult> searchByAdvPlaceIdOrderAsc(SearchCondition sc, Long advPlaceId) {
		return this.search(sc, advPlaceId, Sort.Direction.ASC);
	}

	/**
	 * Sorts by "seq" in the given direction; callers pass ASC or DESC.
	 */
	public Page<AdvItemResult> search(SearchCondition sc, Long advPlaceId, Sort.Direction direction) {
		// PageRequest takes a zero-based page index; a null index or size throws
		// NullPointerException on intValue.
		Pageable pageable = new PageRequest(sc.getIndex().intValue(), sc.getSize()
				.intValue(), direction, "seq");
		Specification<AdvItem> spec = new Specification<AdvItem>() {
			@Override
			public Predicate toPredicate(Root<AdvItem> root, CriteriaQuery<?> query,
			                             CriteriaBuilder builder) {
				Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
				// A null, zero or negative id adds no place term, so items of every place match.
				if (advPlaceId != null && advPlaceId > 0) {
					bp = builder.and(bp, builder.equal(root.get("advPlaceId"), advPlaceId));
				}
				// The base predicate goes to sc.getPredicate, whose result becomes the query's
				// where clause.
				return sc.getPredicate(root, builder, bp);
			}
		};
		Page<AdvItem> result = dao.findAll(spec, pageable);

		return result.map(new Converter<AdvItem, AdvItemResult>() {

			public AdvItemResult convert(AdvItem source) {
				// Each item on the page costs one place lookup by id to copy the place name into
				// the result.
				return AdvItemResult.toAdvItemResult(source,advPlaceService.getById(source.getAdvPlaceId()).getName());
			}
		});

	}

	@Override
	public AdvItem create(AdvItem obj) {
		// Status and createtime are overwritten, whatever the caller set.
		obj.setStatus(StatusEnum.VALID.getValue());
		obj.setCreatetime(new Date());

		return dao.save(obj);
	}

	@Override
	public AdvItem read(String id) {
		// A non-numeric id throws NumberFormatException.
		return dao.findOne(Long.parseLong(id));
	}

	@Override
	public AdvItem update(AdvItem obj) {
		// Saved as given; status and createtime are not reset here.
		return dao.save(obj);
	}

	@Override
	public AdvItem delete(AdvItem obj) {
		// Soft delete: the row stays but no longer matches the VALID filter.
		obj.setStatus(StatusEnum.DELETE.getValue());
		return dao.save(obj);
	}
}
