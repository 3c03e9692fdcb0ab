/*
 * Raw HashMap subclass, so keys and values are untyped Object and callers must cast entries.
 */
package com.melvolin.celebi.models;

import java.util.HashMap;

public class AdvertIdList extends HashMap {
}
