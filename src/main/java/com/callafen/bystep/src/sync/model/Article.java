/*
 * Its only field is a media array, which Gson fills; a new Article has none.
 */
package com.callafen.bystep.src.sync.model;

/**
 * An article with its images.
 */
public class Article {

    private Media[] media;

    public Media[] getMedia() {
        return media;
    }
}
