/*
 * Same shape as Article: a media array filled by Gson, null on a fresh object.
 */
package com.callafen.bystep.src.sync.model;

/**
 * A place with its images.
 */
public class Location {

    private Media[] media;

    public Media[] getMedia() {
        return media;
    }
}
