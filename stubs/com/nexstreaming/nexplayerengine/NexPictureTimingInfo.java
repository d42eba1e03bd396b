// Stand-in for the player engine's NexPictureTimingInfo: a picture-timing record that the listeners only pass on.
package com.nexstreaming.nexplayerengine;

public class NexPictureTimingInfo {
}
