/*
 * Maps one image record from JSON through Gson: an id, a foreground frame, an application name,
 * full and thumbnail image names, and a date, each read and written through plain getters and
 * setters. The Expose marks only take effect if the Gson instance is built to exclude fields
 * without them.
 */
package com.dalvaria.nature.photo.frame.hd_frame.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Img {

    /**
     * ID is a boxed Integer, so it stays null when the record lacks the key, and getID can then
     * return null.
     */
    @Expose
    @SerializedName("ID")
    private Integer iD;
    @Expose
    @SerializedName("ForgroundFrame")
    private String forgroundFrame;
    /**
     * The keys ForgroundFrame and ApllictionName must match the incoming JSON exactly as written;
     * changing their spelling here would leave these fields unfilled.
     */
    @Expose
    @SerializedName("ApllictionName")
    private String apllictionName;
    @Expose
    @SerializedName("ImageName")
    private String imageName;
    @Expose
    @SerializedName("ThumbImageName")
    private String thumbImageName;
    /**
     * The date stays the raw JSON string; nothing here parses it.
     */
    @Expose
    @SerializedName("Date")
    private String date;

    public String getApllictionName() {
        return apllictionName;
    }

    public String getDate() {
        return date;
    }

    public String getForgroundFrame() {
        return forgroundFrame;
    }

    public Integer getID() {
        return iD;
    }

    public String getImageName() {
        return imageName;
    }

    public String getThumbImageName() {
        return thumbImageName;
    }

    public void setApllictionName(String apllictionName) {
        this.apllictionName = apllictionName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setForgroundFrame(String forgroundFrame) {
        this.forgroundFrame = forgroundFrame;
    }

    public void setID(Integer iD) {
        this.iD = iD;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setThumbImageName(String thumbImageName) {
        this.thumbImageName = thumbImageName;
    }

}
