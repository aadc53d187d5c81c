/*
 * Holds a decoded server reply with two optional parts, a result wrapping a list of rows and an
 * error wrapping a message; StepParameterizedType supplies the T that names the row class.
 */
package com.callafen.bystep.src.sync.model;

import java.util.List;

/**
 * The server's answer to a download: the rows are reached through getResult().getData(), a
 * failure through getError().getMessage(). Nothing sets defaults, so each level can be null.
 */
public class StepWrapper<T> {

    private StepResult<T> result;
    private StepError error;

    public StepResult<T> getResult() {
        return result;
    }

    public StepError getError() {
        return error;
    }

    /**
     * Generic itself, so Gson resolves the rows of StepWrapper<T> as T.
     */
    public class StepResult<D> {
        private List<D> data;

        public List<D> getData() {
            return data;
        }
    }

    /**
     * Keeps only the message text of a failure.
     */
    public class StepError {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
