/*
 * Serializable status record for an add-on subscription: id, role, UTC start and end dates,
 * cancellation, update and payment details, and free-until data. The class declares no accessors.
 */
package com.music.shared.model.service.orange;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class AddOnStatusDto implements Serializable {
    private UUID SubscriptionId;
    private AddOnSubscriptionRole Role;
    private java.util.Date StartDateUtc;
    private java.util.Date EndDateUtc;
    private int SubscriptionType;
    private int CancellationType;
    private Date CancellationDateUtc;
    private Date UpdateUtc;
    private Date LastPaymentUtc;
    private int LastPaymentType;
    private Boolean IsFree;
    private Date FreeUntilUtc;

}
