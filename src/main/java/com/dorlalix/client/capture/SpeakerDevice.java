package com.dorlalix.client.capture;

/** A speaker the player can pick; {@code mixerId} is the Java Sound mixer name ("" = default). */
public record SpeakerDevice(int index, String name, String mixerId) {}
