/*
 * Manages a tree of taxonomy nodes linked by parentId, each with a status marking it VALID or
 * deleted. Lookups by code or parent, paging searches and the cascade builders read only VALID
 * nodes, while getById and read load by primary key regardless of status. delete never removes a
 * row; it flips the status and saves. getValueList walks up the tree through getById, and
 * getFullDataSourceList walks down through recursiveList, issuing one child query per visited node
 * and flattening the result in pre-order with a depth level.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.collect.Lists;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.TaxonomyDao;
import com.mimevan.framework.middletier.model.Taxonomy;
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
public class TaxonomyService implements IService<Taxonomy, Taxonomy> {

	public static final String CODE_MAIN_MENU = "MAIN_MENU";
	public static final String CODE_FOOTER_MENU = "FOOTER_MENU";
	public static final String CODE_GOV_ORG = "GOV_ORG";

	@Autowired
	private TaxonomyDao dao;

	public Taxonomy getRootCode(String code){
		return dao.getRootCode(code, StatusEnum.VALID.getValue());
	}

	public Taxonomy getByCodeParentId(String code, Long parentId){
		return dao.getByCodeParentId(code, parentId, StatusEnum.VALID.getValue());
	}

	public Taxonomy getById(Long id){
		return dao.findOne(id);
	}

	public List<Taxonomy> getListByParentId(Long parentId){
		return dao.getListByParentId(parentId, StatusEnum.VALID.getValue());
	}

	/**
	 * Resolves the root node for the code, then returns its VALID direct children; an unknown code
	 * yields an empty list rather than null.
	 */
	public List<Taxonomy> getListByRootCode(String code){
		Taxonomy obj = getRootCode(code);
		if(obj!=null){
			return getListByParentId(obj.getId());
		}else{
			return Lists.newArrayList();
		}
	}

	/**
	 * Passing 0 means no parent filter at all, so every VALID node can match.
	 */
	public Page<Taxonomy> search(SearchCondition sc){
		return search(sc, (long)0 );
	}
	/**
	 * parentId selects the scope. Null restricts the search to root nodes (parentId IS NULL), a
	 * positive value to that parent's children, and 0 or a negative value adds no parent
	 * condition. Pages are sorted by seq descending.
	 */
	public Page<Taxonomy> search(SearchCondition sc, final Long parentId){
		Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, new String[]{"seq"});

		Specification<Taxonomy> spec = new Specification<Taxonomy>() {
			@Override
			public Predicate toPredicate(Root<Taxonomy> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
		    	Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
		    	if(parentId==null){
		    		bp = builder.and(bp, builder.isNull(root.get("parentId")));
		    	}else if(parentId>0){
					bp = builder.and(bp, builder.equal(root.get("parentId"), parentId));
				}
		    	return sc.getPredicate(root, builder, bp);
			}
		};
		return dao.findAll(spec, pageable);
	}

	@Override
	public Taxonomy create(Taxonomy obj) {
		obj.setStatus(StatusEnum.VALID.getValue());
		obj.setCreatetime(new Date());
		return dao.save(obj);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Taxonomy read(String id) {
		// Long.parseLong throws NumberFormatException for a non-numeric id.
		return dao.findOne(Long.parseLong(id));
	}

	@Override
	public Taxonomy update(Taxonomy obj) {
		return dao.save(obj);
	}

	@Override
	public Taxonomy delete(Taxonomy obj) {
		//启用删除标记
		obj.setStatus(StatusEnum.DELETE.getValue());
		return dao.save(obj);
	}

	// 获得从根节点到当前树结点的id路径
	public List<Long> getValueList(Long id) {
		List<Long> ll = Lists.newArrayList();
		Taxonomy t = null;
		boolean quit = false;
		
		// Each pass loads the node and steps to its parent, and a node is recorded only if it has
		// a parent, so the root itself is left out. Example: for the chain 1 ← 5 ← 9 and id 9, the
		// loop records 9, then 5, then stops at 1; reversing gives [5, 9]. A missing id ends the
		// walk with whatever was collected.
		do {
			t = getById(id);
			id = (t != null) ? t.getParentId() : null;
			if(t!=null && id!=null){
				ll.add(t.getId());
			}else{
				quit = true;
			}
		} while (!quit);
		
		return Lists.reverse(ll);
	}
	
	//取得下级级联数据源
	public List<DataSourceOption> getDataSourceList(Long parentId) {
		List<DataSourceOption> list = Lists.newArrayList();
		for(Taxonomy t : dao.getListByParentId(parentId, StatusEnum.VALID.getValue())){
			list.add(t.toDataSourceOption());
		}
		return list;
	}
	
	// 取得全树形结构数据源
	public List<DataSourceOption> getFullDataSourceList(Long parentId, boolean hasLeaf) {

		List<DataSourceOption> list = Lists.newArrayList();
		
		// parentId为Null时从根节点列表开始
		if (parentId == null) {
			// Starting from the roots, hasLeaf decides whether childless nodes are kept; below a
			// given parent, leaves are always included.
			recursiveList(list, dao.getRootList(StatusEnum.VALID.getValue()), 0, hasLeaf);
		} else {
			recursiveList(list, getListByParentId(parentId), 0, true);
		}
		
		return list;
	}

	private void recursiveList(List<DataSourceOption> list, List<Taxonomy> ccList, int level, boolean hasLeaf) {
		for (Taxonomy cc : ccList) {
			recursiveList(list, cc, level, hasLeaf);
		}
	}

	private void recursiveList(List<DataSourceOption> list, Taxonomy cc, int level, boolean hasLeaf) {
		if(cc==null){
			return;
		}
		
		// Children are fetched before the node is added so that a childless node can be dropped
		// when hasLeaf is false. The level counts depth from 0 at the starting list.
		List<Taxonomy> newCcList = dao.getListByParentId(cc.getId(), StatusEnum.VALID.getValue());

		if (!hasLeaf && newCcList.size() == 0 ) {
			return;
		}

		// Adding the node before recursing into its children gives pre-order output.
		list.add(cc.toDataSourceOption(level));
		
		if (newCcList.size() > 0) {
			recursiveList(list, newCcList, level + 1, hasLeaf);
		}
	}

}
