/*
 * Wraps one record in a no-argument Kotlin function so its database delete can run as the body of
 * a background thread, returning Unit afterwards.
 */
package com.multi.type.rcd.activity;

import com.multi.type.rcd.entity.RecordBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeleteRecordAction extends Lambda<Unit> implements Function0<Unit> {

    DeleteRecordAction(RecordBean record) {
        super(0);
        bean = record;
    }

    final RecordBean bean;

    @Override
    public Unit invoke() {
        execute();
        return Unit.INSTANCE;
    }

    private void execute() {
        bean.delete();
    }
}
