package com.meldatix.billing.object;

/**
 * One point of the billing server's answer (or of the local point file): the fields of a Point.
 */
public class Service extends Point {
}
