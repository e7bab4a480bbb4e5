/*
 * Holds one subscription's status as plain private fields: start, end, expiry, free-period and
 * cancellation dates (each as plain and ISO-labelled strings), flags, billing and country details,
 * plan, role and status text, and opt-out data. Nothing in the class assigns these fields, so they
 * keep their defaults (null, false, 0) unless something outside these methods fills them. The
 * getters expose only some of the fields, while toString prints every one.
 */
package com.music.shared.model;

public class SubscriptionStatusModel
{
	private String StartDateUtcIso;

	/**
	 * IsInFreePeriod and IsPaid are strings rather than booleans, so they hold whatever text was
	 * stored, not a parsed flag.
	 */
	private String IsInFreePeriod;

	private String BundleName;

	private String CancellationType;

	private String EndDateUtc;

	private String CancellationDateIso;

	private String WhenExpiresIso;

	private boolean HasRecurringSubscription;

	private boolean MsisdnBilling;

	private String AccessUntilCaption;

	private String CancellationDate;

	private String StartDateUtc;

	private String StartDate;

	private String OptOutFlow;

	/**
	 * Typed by the inner class declared at the bottom of this file, whose two int fields have no
	 * accessors.
	 */
	private ReccuringDuration ReccuringDuration;

	private boolean IsActive;

	private String StatusLabel;

	private String StatusMessage;
	
	private String EndDateUtcIso;

	private String Msisdn;

	private String CountryIso2;

	private String Currency;

	private String PaymentProviderTypeId;

	private String IsPaid;

	private boolean IsRecurring;

	private String FreeUntilUtc;

	private String OptOutUrl;

	private String StartDateIso;

	private String StatusText;

	private String PaymentVia;

	private String FreeUntilUtcIso;

	private String RoleId;

	private String RoleName;

	private String PlanName;

	private String ReccuringDurationText;

	private String State;

	private String SubscriptionId;

	private String CancellationDateUtc;

	private String WhenExpires;

	private String Role;

	private String CancellationDateUtcIso;

	private String CancelType;

	private String OptoutText;

	/**
	 * Kept as a float, so getReccuringPrice returns a binary floating-point value, not an exact
	 * decimal amount.
	 */
	private float ReccuringPrice;

	private String RoleDescription;

	private boolean IsFree;

	public String getCurrency()
	{
		return Currency;
	}

	public boolean getHasRecurringSubscription()
	{
		return HasRecurringSubscription;
	}

	public boolean getIsActive()
	{
		return IsActive;
	}

	public String getMsisdn()
	{
		return Msisdn;
	}

	public boolean getMsisdnBilling()
	{
		return MsisdnBilling;
	}

	public String getOptOutFlow()
	{
		return OptOutFlow;
	}

	public String getOptOutUrl()
	{
		return OptOutUrl;
	}

	public String getOptoutText()
	{
		return OptoutText;
	}

	public String getPaymentVia()
	{
		return PaymentVia;
	}

	public String getPlanName()
	{
		return PlanName;
	}

	public String getReccuringDurationText()
	{
		return ReccuringDurationText;
	}

	public float getReccuringPrice()
	{
		return ReccuringPrice;
	}

	public String getStatusMessage()
	{
		return StatusMessage;
	}

	public String getStatusText()
	{
		return StatusText;
	}

	@Override
	public String toString()
	{
		// Builds a single line listing every field as name = value, with the fixed label ClassPojo
		// before the bracket. Null strings print as "null". ReccuringDuration prints Object's
		// default class-and-hash text because the inner class does not override toString.
		return "ClassPojo [StartDateUtcIso = " + StartDateUtcIso
				+ ", IsInFreePeriod = " + IsInFreePeriod + ", BundleName = "
				+ BundleName + ", CancellationType = " + CancellationType
				+ ", EndDateUtc = " + EndDateUtc + ", CancellationDateIso = "
				+ CancellationDateIso + ", WhenExpiresIso = " + WhenExpiresIso
				+ ", HasRecurringSubscription = " + HasRecurringSubscription
				+ ", MsisdnBilling = " + MsisdnBilling
				+ ", AccessUntilCaption = " + AccessUntilCaption
				+ ", CancellationDate = " + CancellationDate
				+ ", StartDateUtc = " + StartDateUtc + ", StartDate = "
				+ StartDate + ", OptOutFlow = " + OptOutFlow + ", IsActive = "
				+ IsActive + ", EndDateUtcIso = " + EndDateUtcIso
				+ ", ReccuringDuration = " + ReccuringDuration + ", Msisdn = "
				+ Msisdn + ", CountryIso2 = " + CountryIso2 + ", Currency = "
				+ Currency + ", PaymentProviderTypeId = "
				+ PaymentProviderTypeId + ", IsPaid = " + IsPaid
				+ ", IsRecurring = " + IsRecurring + ", FreeUntilUtc = "
				+ FreeUntilUtc + ", OptOutUrl = " + OptOutUrl
				+ ", StartDateIso = " + StartDateIso + ", StatusText = "
				+ StatusText + ", PaymentVia = " + PaymentVia
				+ ", FreeUntilUtcIso = " + FreeUntilUtcIso + ", RoleId = "
				+ RoleId + ", RoleName = " + RoleName + ", PlanName = "
				+ PlanName + ", ReccuringDurationText = "
				+ ReccuringDurationText + ", State = " + State
				+ ", SubscriptionId = " + SubscriptionId
				+ ", CancellationDateUtc = " + CancellationDateUtc
				+ ", WhenExpires = " + WhenExpires + ", Role = " + Role
				+ ", CancellationDateUtcIso = " + CancellationDateUtcIso
				+ ", CancelType = " + CancelType + ", OptoutText = "
				+ OptoutText + ", ReccuringPrice = " + ReccuringPrice
				+ ", RoleDescription = " + RoleDescription + ", IsFree = "
				+ IsFree + "]";
	}

	/**
	 * A non-static inner class, so each instance is bound to an enclosing SubscriptionStatusModel.
	 * It declares no methods and only carries its two ints.
	 */
	public class ReccuringDuration
	{
		private int Period;

		private int PeriodUnit;
	}
}
