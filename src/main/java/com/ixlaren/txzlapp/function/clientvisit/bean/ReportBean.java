/*
 * Holds the report URL string parsed from a server reply; it has only a getter.
 */
package com.ixlaren.txzlapp.function.clientvisit.bean;

/**
 * Reply of DataReportAction$getReportUrl.
 */
public class ReportBean {

    private String reportUrl;

    public String getReportUrl() {
        return reportUrl;
    }
}
