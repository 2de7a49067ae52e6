/*
 * Serializable parameter base that carries the selected service and the region values taken from
 * it.
 */
package com.ixrilin.wishbeen.common.base;

import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

public class BaseParam implements Serializable {
    public WishBeenServiceHelper.Service getService() {
        return service;
    }
    public void setService(WishBeenServiceHelper.Service service) {
        this.service = service;
        // region takes the service's search string, or its region name when that is null or empty.
        // regionName is always the region name. A null service throws NullPointerException.
        this.region = service.getSearchStr();

        if(StringUtils.isEmpty((CharSequence)this.region)) {
            this.region = service.getRegionName();
        }

        this.regionName = service.getRegionName();
    }

    public WishBeenServiceHelper.Service service = null;
    public void setRegion(String id, String name) {
        this.region = id;
        this.regionName = name;
    }
    public String region = "";
    public String regionName = "";

    /**
     * Copies into the given param: service as a clone when set, plus region. The target keeps its
     * own regionName.
     */
    public void clone(BaseParam param) {
        if (this.service != null) {
            param.service = this.service.clone();
        }

        param.region = this.region;
    }
}
