package com.melvolin.celebi.requests;

/**
 * A new route.
 */
public class RouteRequest {


}
