package com.briraren.app.core.bus.event

/**
 * Posted on the RxBus when the inspection or picture queue has been worked through (sent or
 * given up), so the async programmer can check whether anything is left.
 */
class AsyncSenderEvent
