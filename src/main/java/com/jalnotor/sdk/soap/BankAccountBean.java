package com.jalnotor.sdk.soap;

import java.io.Serializable;

/** 绑定的银行卡/信用卡 */
public class BankAccountBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fields start as empty strings, so a fresh bean's getters return "" rather than null.
     * bindBankAccount sends only the card number, type, expiry and name fields, and
     * SoapBase.escape writes a null value as an empty attribute.
     */
    private String card_number = "";
    private String card_type = "";
    private String expiration_date = "";
    private String security_code = "";
    private String first_name = "";
    private String last_name = "";
    private String street = "";
    private String street2 = "";
    private String city = "";
    private String state = "";
    private String country = "";
    private String postcode = "";
    private String birthday = "";
    private String phone = "";
    private String email = "";

    public String getCard_number() {
        return card_number;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public String getSecurity_code() {
        return security_code;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
