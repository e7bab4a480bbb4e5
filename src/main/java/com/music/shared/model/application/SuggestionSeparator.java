/*
 * Suggestion entry carrying a separator label that can be set and read, reporting type code 1 to
 * tell it apart from headers, tracks and playlists.
 */
package com.music.shared.model.application;

public class SuggestionSeparator extends SuggestionDto {

    private String separatorName;

    public SuggestionSeparator() {
    }

    public void setSeparatorName(String separatorName) {
        this.separatorName = separatorName;
    }

    public String getSeparatorName() {
        return separatorName;
    }

    @Override
    public int getSuggestionType() {
        return 1;
    }
}
