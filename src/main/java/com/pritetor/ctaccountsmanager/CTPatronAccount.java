package com.pritetor.ctaccountsmanager;

/**
 * A library patron as the web service describes it. The password is kept so that later requests
 * can act for the patron.
 */
public class CTPatronAccount {
    public String name;
    public String barcode;
    public String password;
    public String expirationDate;
    public String homeLibrary;
    public double totalFines;
}
