package com.pritetor.kentonky;

import com.pritetor.ctutilities.CTConfigurationManager;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.WebServiceStandIn;

/**
 * The app as a device here runs it: the web-service stand-in is up and the configuration URL
 * setting is stored before CTApplication.onCreate makes its downloads.
 */
public class StandInApplication extends CTApplication {
    WebServiceStandIn standIn;

    @Override
    public void onCreate() {
        try {
            standIn = WebServiceStandIn.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new CTConfigurationManager(this).setConfigurationUrl(standIn.baseUrl() + "configurations/branch/");
        super.onCreate();
    }
}
