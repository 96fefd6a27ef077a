package com.multi.type.rcd.entity.event

/**
 * EventBus message that carries only an int tag telling subscribers what happened.
 */
class EventBusBean(var tag: Int)
