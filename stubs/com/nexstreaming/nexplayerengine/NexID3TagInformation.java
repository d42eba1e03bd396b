// Stand-in for the player engine's NexID3TagInformation: an ID3 tag record that the listeners only pass on.
package com.nexstreaming.nexplayerengine;

public class NexID3TagInformation {
}
