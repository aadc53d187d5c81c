/*
 * There are no setters, so the three strings come only from deserialization, as GalleryTest and
 * ModelsTest fill them from JSON through Gson.
 */
package com.callafen.bystep.src.sync.model;

import java.io.Serializable;

/**
 * One image: mediaPath + path + size prefix + file. Serializable, since Event stores its Media[]
 * as one serialized value.
 */
public class Media implements Serializable {

    private String mediaPath;
    private String path;
    private String file;

    public String getMediaPath() {
        return mediaPath;
    }

    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }
}
