/*
 * Serializable cancellation SMS details, carried inside ActivationPlan through Java serialization.
 * Only the keyword has a getter.
 */
package com.music.shared.model;

import java.io.Serializable;

public class CancellationSms implements Serializable{
    private boolean IsSilent;
    private String Keyword;
    private String ServiceNumber;

    public String getKeyword() {
        return Keyword;
    }
}
