/*
 * Suggestion entry holding only a header title, identified by type code 0 among the suggestion
 * kinds.
 */
package com.music.shared.model.application;

public class SuggestionHeader extends SuggestionDto {

    private String headerName;

    public SuggestionHeader() {
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    @Override
    public int getSuggestionType() {
        return 0;
    }
}
