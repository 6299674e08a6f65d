package com.ixlaren.txzlapp.common;

/**
 * Marker interface of BaseActivity. No constant of it is used.
 */
public interface Keys {
}
