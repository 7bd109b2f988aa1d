package com.valrera.android.xsbusi.module;

/**
 * A withdraw tier. Type 1 tiers can be taken residue more times.
 */
public class WithdrawItemV3 {
    public int id;
    public int type;
    public int residue;
    public String balance;
    public String tipBar1;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
}
