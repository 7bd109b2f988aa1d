package com.valrera.android.xsbusi.module;

/**
 * The answer to a withdrawal: its msg is shown to the user.
 */
public class WithdrawBeanV3 extends BaseBean<Object> {
}
