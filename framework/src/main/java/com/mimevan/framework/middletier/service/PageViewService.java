/*
 * Keeps a view counter per business id and business type, stored as PageView rows read and written
 * through PageViewDao. The two update methods share one pattern: look up the rows for the pair,
 * bump the first one found, or insert a new row when there is none, so repeated calls build up in
 * that one row.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.dao.PageViewDao;
import com.mimevan.framework.middletier.model.PageView;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class PageViewService {

    @Autowired
    private PageViewDao pageViewDao;

    /**
     * page is a zero-based page index, handed to Spring Data's PageRequest together with pageSize.
     */
    public List<PageView> getByBizType(String bizType,Integer page, Integer pageSize){
        return pageViewDao.getByBizType(bizType,new PageRequest(page, pageSize));
    }

    //    浏览次数总和
    public Integer sumByBizIdAndBizType(Long socialProjectId, String bizType){
        // socialProjectId is passed to the DAO in the business id position, so it works for any
        // business type.
        return pageViewDao.sumByBizIdAndBizType(socialProjectId,bizType);
    }

    /**
     * 根据业务id和业务类型点击浏览次数+1
     */
    public void updatePageView(Long bizId,String bizType){
        List<PageView> pageViewList = pageViewDao.getByBizIdAndBizType(bizId,bizType);
        // Only the first matching row is incremented; any other rows for the same pair are left
        // unchanged.
        if (pageViewList.size()>0){
            PageView pageView = pageViewList.get(0);
            pageView.setCount(pageView.getCount()+1);
            
            pageViewDao.save(pageView);
        }else{
            PageView pageView = new PageView();
            pageView.setBizId(bizId);
            pageView.setBizType(bizType);
            pageView.setCount(1);
            
            pageViewDao.save(pageView);
        }
    }

    /**
     * 根据业务id和业务类型将浏览次数增加count
     */
    public void updatePageViewByCount(Long bizId,String bizType,int count){
        List<PageView> pageViewList = pageViewDao.getByBizIdAndBizType(bizId,bizType);
        if (pageViewList.size()>0){
            PageView pageView = pageViewList.get(0);
            // Adds count to the stored value: a stored 10 with count 3 becomes 13, and a negative
            // count lowers it.
            pageView.setCount(pageView.getCount()+count);
            
            pageViewDao.save(pageView);
        }else{
            PageView pageView = new PageView();
            pageView.setBizId(bizId);
            pageView.setBizType(bizType);
            pageView.setCount(count);
            
            pageViewDao.save(pageView);
        }
    }
}
