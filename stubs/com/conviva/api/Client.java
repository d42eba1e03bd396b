// Stand-in for the monitoring API's Client: only the error severity that CVNexPlayerInterface reports.
package com.conviva.api;

public class Client {
    public enum ErrorSeverity { FATAL }
}
