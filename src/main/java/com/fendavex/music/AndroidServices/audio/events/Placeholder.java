/*
 * Declares an empty public class with no fields or methods.
 */
package com.fendavex.music.AndroidServices.audio.events;

public class Placeholder {
}
