/*
 * Holds a Gson-mapped response made of an app name and its list of Img entries, with each field's
 * JSON key set by its SerializedName.
 */
package com.dalvaria.nature.photo.frame.hd_frame.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageMaster {

    @Expose
    @SerializedName("appname")
    private String appname;
    /**
     * Starts null, so getImg returns null when the JSON has no img key.
     */
    @Expose
    @SerializedName("img")
    private List<Img> img = null;

    public String getAppname() {
        return appname;
    }

    public List<Img> getImg() {
        return img;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setImg(List<Img> img) {
        this.img = img;
    }

}
