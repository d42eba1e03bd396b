// Stand-in for the monitoring API's interface of a player integration.
package com.conviva.api.player;

public interface IPlayerInterface {
    void cleanup();
}
