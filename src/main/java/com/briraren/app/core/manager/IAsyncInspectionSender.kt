/*
 * Contract for a sender that reports queued and in-progress work and can be flushed.
 */
package com.briraren.app.core.manager

interface IAsyncInspectionSender {

    val hasPending: Boolean
    val isRunning: Boolean
    fun flush()

}
