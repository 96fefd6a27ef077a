package com.multi.type.rcd.entity.event

/** An app-wide EventBus message; tag says what happened (e.g. 99998 VIP refreshed). */
class EventBusBean(val tag: Int)
