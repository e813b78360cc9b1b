package com.pritetor.ctaccountsmanager;

/**
 * A bill on the patron's account; named by CTAccountItemsListener.didReceiveBills.
 */
public class CTBillItem {
}
