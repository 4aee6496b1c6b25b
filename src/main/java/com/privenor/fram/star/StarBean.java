package com.privenor.fram.star;

import java.io.Serializable;

/**
 * 明星（演员）信息，由 epgs /media/people/list 返回
 */
public class StarBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java computes one from the class shape. Changing members
     * makes earlier serialized copies unreadable.
     */
    private int id;
    private String name;
    private String type;
    private String imageUrl;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // imageUrl and description are left out of the output.
        return "StarBean{id=" + id + ", name='" + name + "', type='" + type + "'}";
    }
}
