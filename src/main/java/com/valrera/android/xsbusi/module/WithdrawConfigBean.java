/*
 * Payload holding the amount tier list, a level and the tip bar texts.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The amount tiers (withdraw/config).
 */
public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
    public int level;
    public String[] tipBarList;
}
