package com.solvavan.model;

/**
 * Posted (sticky) by PlayerService when another song starts, so the song lists mark it.
 */
public class EqualizerChangeEvent {
}
