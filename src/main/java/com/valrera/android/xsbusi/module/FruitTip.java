/*
 * Holds a fruit fid and a count; XSBusiSdk.getFruitTip returns an object of this type.
 */
package com.valrera.android.xsbusi.module;

public class FruitTip {
    public int fid;
    public int count;
}
