/*
 * Holds a classify id, name and image string, each behind a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class StoreClassify1 {
    private String classifyId;
    private String classifyName;
    /**
     * The image is kept as a string as given, with no format check.
     */
    private String classifyImage;

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getClassifyImage() {
        return classifyImage;
    }

    public void setClassifyImage(String classifyImage) {
        this.classifyImage = classifyImage;
    }
}
