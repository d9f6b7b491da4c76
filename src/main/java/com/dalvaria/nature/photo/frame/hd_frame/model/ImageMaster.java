package com.dalvaria.nature.photo.frame.hd_frame.model;

import java.util.List;

import s6.a_2;
import s6.c_2;

/**
 * Holds an app name and its image list.
 */
public class ImageMaster {

    @a_2
    @c_2("appname")
    private String appname;
    /**
     * getImg returns null until setImg supplies a list.
     */
    @a_2
    @c_2("img")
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
