package com.melvolin.celebi.requests;

/**
 * Body of the countries-by-continent call.
 */
public class CountryRequest {


}
