// Stand-in for the monitoring API's checked exception, thrown by the state manager's reports.
package com.conviva.api;

public class ConvivaException extends Exception {
    public ConvivaException(String message) {
        super(message);
    }
}
