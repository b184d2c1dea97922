/*
 * Resolves named option lists and value labels from two sources: enum-backed DataSources held in a
 * name-keyed map, and entity services for taxonomy, CMS categories, advertising places and
 * business config. Service-backed names are handled by switch cases, and other names go to the
 * map. The map starts empty and is filled only by baseInit, so a subclass must call it first;
 * until then, map lookups return null.
 */
package com.mimevan.framework.middletier.base;

import com.google.common.collect.Maps;
import com.mimevan.framework.def.OrderShowStatusEnum;
import com.mimevan.framework.def.PaymentChannelEnum;
import com.mimevan.framework.def.SexEnum;
import com.mimevan.framework.middletier.model.AdvPlace;
import com.mimevan.framework.middletier.model.CmsCategory;
import com.mimevan.framework.middletier.model.Taxonomy;
import com.mimevan.framework.middletier.service.AdvPlaceService;
import com.mimevan.framework.middletier.service.BizConfigService;
import com.mimevan.framework.middletier.service.CmsCategoryService;
import com.mimevan.framework.middletier.service.TaxonomyService;
import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseDataSourceManager implements IDataSourceManager {

    @Autowired
    TaxonomyService taxonomyService;

    @Autowired
    CmsCategoryService cmsCategoryService;

    @Autowired
    AdvPlaceService advPlaceService;

    @Autowired
    BizConfigService configService;

    /**
     * Name-to-DataSource registry shared by all the map-based lookups; a name that was never
     * registered yields null from each of them.
     */
    protected Map<String, DataSource> map = Maps.newHashMap();

    protected void baseInit() {
        map.put(SexEnum.Name, SexEnum.toDataSource());
        // These keys are literals, so callers must request exactly these names to find these
        // sources.
        map.put("OrderShowStatus", OrderShowStatusEnum.toDataSource());
        map.put("PaymentChannel",PaymentChannelEnum.toDataSource());
    }

    /**
     * Returns whole lists from the service rather than one requested level. TaxonomyNoLeaf differs
     * from Taxonomy only in passing false as the second argument. Any other name, or a missing
     * GOV_ORG root, gives null.
     */
    public List<DataSourceOption> getFullList(String name){
        switch (name){
            case "GovOrg":
                Taxonomy obj = taxonomyService.getRootCode("GOV_ORG");
                return obj == null ? null : taxonomyService.getFullDataSourceList(obj.getId(),true);
            case "Taxonomy":
                return taxonomyService.getFullDataSourceList(null,true);
            case "TaxonomyNoLeaf":
                return taxonomyService.getFullDataSourceList(null,false);
            case "CmsCategory":
                return cmsCategoryService.getFullDataSourceList();
        }
        return null;
    }

    public List<DataSourceOption> getList(String name, Map<String, String> requestParamMap){
        switch (name){
            case "GovOrg":
                // province is checked before city, so with province=11&city=1101 the list for id
                // 11 is returned; a non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                if(requestParamMap.containsKey("province")) return taxonomyService.getDataSourceList(Long.parseLong( requestParamMap.get("province")));
                if(requestParamMap.containsKey("city")) return taxonomyService.getDataSourceList(Long.parseLong( requestParamMap.get("city")));
                Taxonomy obj = taxonomyService.getRootCode("GOV_ORG");
                // Without either parameter, the list is built from the GOV_ORG root's id.
                return taxonomyService.getDataSourceList(obj.getId());
            case "AdvPlace":
                return advPlaceService.getDataSourceList();
            case "BizConfig":
                // A request without a code parameter passes null to the config service.
                return configService.getDataSourceList(requestParamMap.get("code"));
            default:
                // Any other name uses the enum-backed map, which gives null for unregistered
                // names.
                return getDataSourceList(name);
        }
    }

    /**
     * Only Taxonomy and GovOrg are handled, sharing one branch that parses value as an id; every
     * other name gives null.
     */
    public List<Long> getValue(String name,String value){
        switch (name){
            case "Taxonomy":
            case "GovOrg":
                Long id = Long.parseLong(value);
                return taxonomyService.getValueList(id);
        }
        return null;
    }

    /**
     * For Taxonomy, CmsCategory and AdvPlace, the value is parsed as a numeric id and the name of
     * the entity found is returned; names outside the switch go straight to the map lookup.
     */
    public String getValueName(String name,String value){
        switch (name){
            case "Taxonomy": {
                Taxonomy taxonomy = taxonomyService.getById(Long.parseLong(value));
                if (taxonomy != null) return taxonomy.getName();
            }
            case "CmsCategory": {
                CmsCategory cc = cmsCategoryService.getById(Long.parseLong(value));
                if (cc != null) return cc.getName();
            }
            case "AdvPlace":{
                AdvPlace ap = advPlaceService.getById(Long.parseLong(value));
                if (ap != null) return ap.getName();
            }
        }
        return getDataSourceValueName(name,value);
    }

    /**
     * Returns the DataSource's enum string, or null when nothing is registered under that name.
     */
    public String getDataSourceString(String name){
        DataSource ds = map.get(name);
        if(ds == null) return null;
        return ds.getEnumString();
    }

    public List<DataSourceOption> getDataSourceList(String name){
        DataSource ds = map.get(name);
        if(ds == null) return null;
        return ds.getList();
    }

    public String getDataSourceValueName(String name,Object value){
        DataSource ds = map.get(name);
        if(ds == null) return null;
        // The map is keyed by the value's text, so "1" and 1 both find SexEnum's MALE.
        return ds.getMap().get(value);
    }

}
