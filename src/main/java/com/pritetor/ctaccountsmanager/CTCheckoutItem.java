package com.pritetor.ctaccountsmanager;

/**
 * An item the patron has checked out.
 */
public class CTCheckoutItem {
    public String recordId;
    public String title;
    public String status;
    public boolean isOverdue;
}
