package com.dalvaria.nature.photo.frame.hd_frame.model;

/**
 * A downloadable frame or sticker: its image and thumbnail URLs, its index in the category and
 * the file name it is saved under.
 */
public class Frames {

    private String image_path;
    private String thumb_paht;
    private int id;
    private String name;

    public Frames(String image_path, String thumb_paht, int id, String name) {
        this.image_path = image_path;
        this.thumb_paht = thumb_paht;
        this.id = id;
        this.name = name;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getThumb_paht() {
        return thumb_paht;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
