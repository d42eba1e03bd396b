// Stand-in for the player engine's NexClosedCaption: a closed-caption record that the listeners only pass on.
package com.nexstreaming.nexplayerengine;

public class NexClosedCaption {
}
