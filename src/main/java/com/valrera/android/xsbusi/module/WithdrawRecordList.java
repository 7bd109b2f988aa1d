/*
 * The whole server answer, whose data field holds a list of withdrawal records.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList extends BaseBean<List<WithdrawRecord>> {
}
