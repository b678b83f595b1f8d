/*
 * Concrete programmer that adds nothing: it hands every dependency unchanged to
 * BaseAsyncProgrammer, passing the AsyncInspectionSender as that class's IAsyncInspectionSender.
 */
package com.briraren.app.core.manager

import com.briraren.app.core.bus.RxBus
import com.briraren.app.core.util.ActivitiesWatcher
import com.briraren.app.core.util.ThreadHelper

class AsyncProgrammer constructor(
    activitiesWatcher: ActivitiesWatcher,
    threadHelper: ThreadHelper,
    rxBus: RxBus,
    asyncInspectionSender: AsyncInspectionSender,
    asyncImageManager: AsyncImageManager
) : BaseAsyncProgrammer(
    activitiesWatcher,
    threadHelper,
    rxBus,
    asyncInspectionSender,
    asyncImageManager
)
