/*
 * Carries paging and equality filters from a request into a JPA Criteria query. Binding fills
 * index, size and terms through the setters. getTerm looks up a single term by name. getPredicate
 * turns every complete term into an equal predicate and ANDs them with an optional base predicate.
 */
package com.mimevan.framework.model;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.core.convert.support.DefaultConversionService;

/**
 * A page request with equality terms, bound from request parameters such as
 * {@code index=0&size=20&terms[0].name=status&terms[0].value=1}. The index is zero-based.
 */
public class SearchCondition {
    /**
     * Defaults apply when the request omits the values: the first page, twenty rows.
     */
    private Integer index = 0;
    private Integer size = 20;
    private List<Term> terms = Lists.newArrayList();

    public static class Term {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public SearchCondition() {
    }

    public SearchCondition(int index, int size) {
        this.index = index;
        this.size = size;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public List<Term> getTerms() {
        return terms;
    }

    public void setTerms(List<Term> terms) {
        this.terms = terms;
    }

    /**
     * Scans the terms in order and returns the first whose name matches, or null if none does. The
     * name argument must not be null, because equals is called on it.
     */
    public Term getTerm(String name) {
        for (Term term : terms) {
            if (name.equals(term.getName())) {
                return term;
            }
        }
        return null;
    }

    /**
     * ANDs the base predicate, which may be null, with one equality per term; the term's text is
     * converted to the attribute's type.
     */
    public Predicate getPredicate(Root<?> root, CriteriaBuilder builder, Predicate basePredicate) {
        List<Predicate> predicates = Lists.newArrayList();
        if (basePredicate != null) {
            predicates.add(basePredicate);
        }
        for (Term term : terms) {
            // A term missing its name or its value adds no condition at all, rather than comparing
            // with null.
            if (term.getName() == null || term.getValue() == null) {
                continue;
            }
            // Under JPA, root.get throws IllegalArgumentException for a name that is not an
            // attribute of the entity.
            Path<Object> path = root.get(term.getName());
            // Example: for an Integer attribute status, the text "1" becomes Integer 1. Text the
            // conversion service cannot convert makes convert throw.
            Object value = DefaultConversionService.getSharedInstance().convert(term.getValue(), path.getJavaType());
            predicates.add(builder.equal(path, value));
        }
        // With no base predicate and no usable terms the array is empty, and builder.and with no
        // arguments is a true conjunction, so every row matches.
        return builder.and(predicates.toArray(new Predicate[predicates.size()]));
    }
}
