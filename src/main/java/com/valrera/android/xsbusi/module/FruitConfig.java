package com.valrera.android.xsbusi.module;

/**
 * A fruit goal: combine count of fruit fid to unlock the ball withdraw tier wid.
 */
public class FruitConfig {
    public int fid;
    public int wid;
    public int count;
    public String fruit;
}
