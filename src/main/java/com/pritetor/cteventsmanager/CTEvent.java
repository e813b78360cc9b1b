package com.pritetor.cteventsmanager;

/**
 * One library event as the web service sends it. date and time are display texts; iCalStart and
 * iCalEnd are local times in the yyyyMMdd'T'HHmmss form.
 */
public class CTEvent {
    public String title = "";
    public String date = "";
    public String time = "";
    public String location = "";
    public String library = "";
    public String summary = "";
    public boolean allowsSignup;
    public String link = "";
    public String iCalStart = "";
    public String iCalEnd = "";
}
