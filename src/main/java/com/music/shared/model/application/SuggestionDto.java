/*
 * Base type for suggestion entries; each subclass here returns a fixed type code.
 */
package com.music.shared.model.application;

public abstract class SuggestionDto {
    public abstract int getSuggestionType();
}
