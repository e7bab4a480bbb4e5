/*
 * Plain holder linking a user id to a card number, birth date and zip code; not Serializable.
 */
package com.music.shared.model.service.orange;

import com.music.shared.Utils.TimeUtils;

import java.util.UUID;

public class  PaybackCard {
	private UUID UserId;
	private String CardNumber;
	private TimeUtils BirthDate;
	private String ZipCode;
}
