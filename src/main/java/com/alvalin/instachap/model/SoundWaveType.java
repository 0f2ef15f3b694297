/*
 * Two sound wave styles, CIRCLE and BARS, carrying no extra data.
 */
package com.alvalin.instachap.model;

public enum SoundWaveType {
    CIRCLE,
    BARS
}
