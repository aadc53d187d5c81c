/*
 * Holds one registered API entry: a method string, the name of the model class it works on, and an
 * ApiProperty that stays null until setProperties is called.
 */
package com.callafen.bystep.src.sync.model;

public class ApiMethod {

    private String method;
    private String usedClass;
    private ApiProperty properties;

    public ApiMethod(String method, String usedClass){
        this.method = method;
        this.usedClass = usedClass;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ApiProperty getProperties() {
        return properties;
    }

    public void setProperties(ApiProperty properties) {
        this.properties = properties;
    }

    public String getUsedClass() {
        return usedClass;
    }

    public void setUsedClass(String usedClass) {
        this.usedClass = usedClass;
    }
}
