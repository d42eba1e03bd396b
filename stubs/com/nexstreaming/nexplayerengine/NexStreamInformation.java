// Stand-in for the player engine's stream information: type 0 is audio, 1 is video; a current
// track ID of -1 means no track is selected.
package com.nexstreaming.nexplayerengine;

public class NexStreamInformation {
    public int mType;
    public int mCurrTrackID = -1;
    public NexTrackInformation[] mArrTrackInformation;
}
