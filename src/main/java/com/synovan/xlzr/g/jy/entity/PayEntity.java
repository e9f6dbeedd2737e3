/*
 * Carries the fields of a pay request as they are filled from JSON. The fields are private and
 * have only getters, so their values come only from deserialization. A key absent from the JSON
 * leaves its string field null and leaves money at 0.
 */
package com.synovan.xlzr.g.jy.entity;

/**
 * 页面 code 3 消息的 data，由 Gson 填充
 */
public class PayEntity {
    private String serverName;
    private int money; // 单位：分
    private String gorder;
    private String roleName;
    private String productDesc;
    private String notifyUrl;
    private String extension;
    private String productName;

    public String getServerName() {
        return serverName;
    }

    public int getMoney() {
        return money;
    }

    public String getGorder() {
        return gorder;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public String getProductName() {
        return productName;
    }
}
