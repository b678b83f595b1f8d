package com.briraren.app.core.manager

interface IAsyncInspectionSender {

    fun hasPending(): Boolean
    fun isRunning(): Boolean
    /**
     * hasPending and isRunning let a caller check the sender's state before calling flush.
     */
    fun flush()

}
