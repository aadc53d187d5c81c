/*
 * Collects API method registrations and a start activity name through the nested ApiBuilder, then
 * turns them into an Api with build. addApi pairs a method string with the canonical name of a
 * model class that implements DatabaseUpgradableModel. build passes the builder's own list to the
 * Api, so later addApi calls on that builder also change the built Api's list.
 */
package com.callafen.bystep.src.sync.builder;

import com.callafen.bystep.src.sync.model.ApiMethod;
import com.callafen.bystep.src.sync.model.DatabaseUpgradableModel;

import java.util.ArrayList;
import java.util.List;

public class Api {

    public static class ApiBuilder{

        private List<ApiMethod> apiMethods = new ArrayList<>();
        private String startActivty = null;

        public Api build(){
            return new Api(this);
        }

        /**
         * The new ApiMethod is returned so the caller can still attach properties to it after it
         * has been added.
         */
        public ApiMethod addApi(String method, Class<? extends DatabaseUpgradableModel> usedClass){
            ApiMethod api = new ApiMethod(method, usedClass.getCanonicalName());
            this.apiMethods.add(api);
            return api;
        }

        public void startActivity(Class mainActivity) {
            // getName gives the binary name, whereas addApi stores the canonical name; the two
            // differ for nested classes.
            startActivty = mainActivity.getName();
        }
    }

    private List<ApiMethod> apiMethods;
    private String startActivty = null;

    private Api(ApiBuilder ownBuilder){
        setApiMethods(ownBuilder.apiMethods);
        setStartActivty(ownBuilder.startActivty);
    }

    public List<ApiMethod> getApiMethods() {
        return apiMethods;
    }

    public void setApiMethods(List<ApiMethod> apiMethods) {
        this.apiMethods = apiMethods;
    }

    public String getStartActivty() {
        return startActivty;
    }

    public void setStartActivty(String startActivty) {
        this.startActivty = startActivty;
    }
}
