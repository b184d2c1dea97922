/*
 * CRUD contract behind BaseBizApi: search returns a page of SearchT rows, the other methods take
 * and return T, and a null from create is reported as EXIST.
 */
package com.mimevan.framework.middletier.base;

import com.mimevan.framework.model.SearchCondition;

import org.springframework.data.domain.Page;

public interface IService<T,SearchT> {

    Page<SearchT> search(SearchCondition condition);

    T create(T obj);

    T read(String id);

    T update(T obj);

    T delete(T obj);
}
