/*
 * Bean-style holder with a plain getter and setter for each private field and no other logic.
 */
package com.example.dinosoft.resposgarson.Model;

public class CategoryModel {
    private int Id;

    /**
     * Id is stored as an int but returned widened to long.
     */
    public long getId() {
        return Id;
    }

    public void setId(int value) {
        this.Id = value;
    }

    private int ParentId;

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int value) {
        this.ParentId = value;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    private long CategoryId;

    public long getCategoryId() {
        return CategoryId;
    }

    /**
     * The setter takes an int although CategoryId is stored as a long, so it accepts only
     * int-range values.
     */
    public void setCategoryId(int value) {
        this.CategoryId = value;
    }

    private String Color;

    public String getColor() {
        return Color;
    }

    public void setColor(String value) {
        this.Color = value;
    }
}
