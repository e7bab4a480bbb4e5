package com.music.shared.model.service.mobiltek;

/**
 * Wrapper types are used throughout, so a field that is never set stays null rather than zero or
 * false. Unboxing such a field throws NullPointerException.
 */
public class MobilTekProduct {



    /**
     * Product Id
     */
    private Integer Id;

    /**
     * Operator Product Id
     */
    private String ProductId;

    /**
     * Display Name of Product
     */
    private String ProductName;

    /**
     * Display Description of Product
     */
    private String ProductDescription;

    /**
     * Occurs price of Product.
     */
    private Integer Price;

    /**
     * Occurs currency of Product Price.
     */
    private String Currency;

    /**
     * Countrycode of Product
     */
    private String CountryCode;

    /**
     * Type of Product
     */
    private Integer Channel;

    /**
     * Period of Product
     */
    private Integer Period;

    /**
     * Period Unit of Product
     */

    private Integer PeriodUnit;

    /**
     * Period of Free Trial
     */
    private Integer FreePeriod;

    /**
     * VAT of Product
     */
    private Integer VAT;

    /**
     * Period Unit of Free of Trial Period
     */
    private Integer FreePeriodUnit;

    /**
     * Is Product Renewable
     */
    private Boolean IsRenewable;

}
