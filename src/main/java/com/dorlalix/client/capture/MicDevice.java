package com.dorlalix.client.capture;

/** A microphone the player can pick; {@code id} is the Java Sound mixer name ("" = default). */
public record MicDevice(int index, String name, String id) {}
