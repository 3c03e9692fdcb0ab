package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Concrete list type for an array of route types.
 */
public class RouteTypeList extends ArrayList<RouteTypeEntity> {
}
