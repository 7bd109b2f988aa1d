/*
 * The whole server answer, whose data field holds the fruit-ball tier payload.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV6 extends BaseBean<WithdrawConfigV6Bean> {
}
