package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    /**
     * yyyy-MM-dd HH:mm
     */
    public String date;
    public String amount;
    /**
     * The status: contains 审核, 成功 or 失败.
     */
    public String msg;
    public String info;
}
