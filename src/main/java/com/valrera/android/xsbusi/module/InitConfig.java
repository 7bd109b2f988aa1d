/*
 * Gson fills these fields from the init answer's data; a field missing from that data stays null,
 * 0 or false.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The app's start config (init).
 */
public class InitConfig {
    public List<FruitConfig> fruitConfigs;
    /**
     * 0 red packet, 1 2048.
     */
    public int withdrawMode;
    public int withdraw3Limit;
    public int login2048;
    public boolean attr;
    public boolean realAttr;
    public List<String> coopChannels;
}
