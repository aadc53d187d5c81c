/*
 * Describes at runtime a generic type that Java erases, so a decoder can be given the row class as
 * a plain Class value. Its raw type is StepWrapper, its only argument is the given class, and it
 * has no owner type.
 */
package com.callafen.bystep.src.sync.utils;

import com.callafen.bystep.src.sync.model.StepWrapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type StepWrapper<usedClass>, so Gson builds each row of a download as usedClass.
 */
public class StepParameterizedType implements ParameterizedType {

    private Class<?> usedClass;

    public StepParameterizedType(Class<?> usedClass) {
        this.usedClass = usedClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{usedClass};
    }

    @Override
    public Type getRawType() {
        return StepWrapper.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
