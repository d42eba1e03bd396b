// Stand-in for the player engine's content information: the fields that a listener reads.
package com.nexstreaming.nexplayerengine;

public class NexContentInformation {
    public int mMediaType;
    public NexStreamInformation[] mArrStreamInformation;
}
