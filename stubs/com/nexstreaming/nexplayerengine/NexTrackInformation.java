// Stand-in for the player engine's track information; bandwidth is in bits per second.
package com.nexstreaming.nexplayerengine;

public class NexTrackInformation {
    public int mTrackID;
    public int mBandWidth;
}
