// Stand-in for the monitoring API's SystemSettings: only the log levels that CVNexPlayerInterface uses.
package com.conviva.api;

public class SystemSettings {
    public enum LogLevel { DEBUG, INFO, WARNING, ERROR }
}
