/*
 * Wraps a single nested ProductInfo record; the outer class only holds the reference, and the
 * details live in the static nested class.
 */
package com.garrono.tusousou.bean;

public class BackProductInfoBean {
    /**
     * Stays null until setProductInfo is called, so readers of getProductInfo must handle a
     * missing product.
     */
    private ProductInfo productInfo;

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * Static nested class, so it can be created without an outer instance; all eight fields are
     * Strings, including price and number, so any arithmetic needs the caller to parse them first,
     * and text that does not parse only fails at that point.
     */
    public static class ProductInfo {
        private String productName;
        private String productPrice;
        private String productNum;
        private String productSpec;
        /**
         * productType and productTypeName are set independently; nothing here ties them together,
         * so one can be set while the other stays null.
         */
        private String productType;
        private String productTypeName;
        private String productDesc;
        private String picture;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(String productPrice) {
            this.productPrice = productPrice;
        }

        public String getProductNum() {
            return productNum;
        }

        public void setProductNum(String productNum) {
            this.productNum = productNum;
        }

        public String getProductSpec() {
            return productSpec;
        }

        public void setProductSpec(String productSpec) {
            this.productSpec = productSpec;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getProductTypeName() {
            return productTypeName;
        }

        public void setProductTypeName(String productTypeName) {
            this.productTypeName = productTypeName;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }
    }
}
