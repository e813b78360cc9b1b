package com.pritetor.ctaccountsmanager;

/**
 * A hold (request) the patron has placed.
 */
public class CTHoldItem {
    public String recordId;
    public String title;
    public String status;
    public boolean isReady;
    public boolean isFrozen;
}
