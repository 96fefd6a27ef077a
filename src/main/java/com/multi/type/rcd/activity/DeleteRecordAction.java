package com.multi.type.rcd.activity;

import com.multi.type.rcd.entity.RecordBean;

import i.q;
import i.x.c.a;
import i.x.d.k_2;

/**
 * Background task that removes one record's database row; deleting the file is not done here.
 */
final class DeleteRecordAction extends k_2 implements a<q> {

    DeleteRecordAction(RecordBean record) {
        // The 0 passed to super is the function's arity, since invoke takes no arguments.
        super(0);
        bean = record;
    }

    final RecordBean bean;

    @Override
    public q invoke() {
        execute();
        return q.a;
    }

    private void execute() {
        bean.delete();
    }
}
