/*
 * Holds a classify id and an image string. It has the same id and image fields as StoreClassify1
 * but no name.
 */
package com.garrono.tusousou.bean;

public class StoreClassify2 {
    private String classifyId;
    private String classifyImage;

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyImage() {
        return classifyImage;
    }

    public void setClassifyImage(String classifyImage) {
        this.classifyImage = classifyImage;
    }
}
