/*
 * Pairs one field name with any number of values taken as varargs; the array is stored as passed,
 * and a call with no values gives an empty array.
 */
package com.callafen.bystep.src.sync.model;

/**
 * A request parameter: LoadingService sends one request per value, each with field=value.
 */
public class ApiProperty {

    private String field;
    private String[] values;

    public ApiProperty(String field, String... values) {
        this.field = field;
        this.values = values;
    }

    public String getField() {
        return field;
    }

    public String[] getValues() {
        return values;
    }
}
