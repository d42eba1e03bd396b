// Stand-in for the monitoring API's interface through which the state manager polls a player.
package com.conviva.api.player;

public interface IClientMeasureInterface {
    long getPHT();

    int getBufferLength();

    double getSignalStrength();
}
