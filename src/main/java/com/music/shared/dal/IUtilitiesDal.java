package com.music.shared.dal;

/**
 * The utilities store that MainApplication registers in the container for DatabaseHandler.
 */
public interface IUtilitiesDal {
}
