/*
 * Holds one named file path together with a flag saying whether its upload completed; ImageObject
 * keeps an array of these.
 */
package com.alvalin.instachap.model;

import java.io.File;

public final class ImagePart {

    private String name;

    private String path;

    public final File getFile() {
        // An empty path yields null instead of a File, which is what the no-argument constructor's
        // empty path produces. A null path throws NullPointerException on length().
        return path.length() == 0 ? null : new File(path);
    }

    public final String getName(){
        return name;}

    public final void setName(String newValue) {
        name = newValue;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
       this.path = path;
    }

    private boolean uploadCompleted;


    public final boolean getUploadCompleted() {
        return uploadCompleted;
    }

    public final void setUploadCompleted(boolean uploadCompleted) {
        this.uploadCompleted = uploadCompleted;
    }

    public ImagePart() {
        this("", "", false);
    }

    public ImagePart(String name, String path, boolean uploadCompleted) {
        this.name = name;
        this.path = path;
        this.uploadCompleted = uploadCompleted;
    }

}
