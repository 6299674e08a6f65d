package com.ixlaren.txzlapp.common.utils;

/**
 * Only the type of an unused field in LoginActivity; it has no members.
 */
public class DES {
}
