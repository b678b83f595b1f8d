/*
 * Forwards each value from an Rx stream to one of five handlers, chosen by the kind number that
 * the constructor fixes. Kinds 0 to 3 cast the owner, the argument and the incoming value, then
 * pass all three to a static method on the owner's class. Kind 4 handles a failure itself. The
 * casts run only inside accept, so a value of the wrong type throws ClassCastException there, not
 * at construction.
 */
package com.solraria.kaas.core.repository.data.e

import com.solraria.kaas.ble.internal.authentication.AuthenticationController
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService
import com.solraria.kaas.library.internal.session2.Callable
import com.solraria.kaas.library.internal.session2.reactivex
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.net.APIException
import com.briraren.app.core.util.VLog
import com.callebex.sdk.service.Core
import io.reactivex.functions.Consumer

/**
 * Consumer shared by several callbacks; [kind] selects which one runs with [owner] and [argument].
 */
class RepositoryConsumer private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any,
    @JvmField val argument: Any
) : Consumer<Any> {

    /**
     * Kind 0: the incoming value must be a Boolean, and the list is passed on as List<Nothing>.
     */
    constructor(
        client: getEncodedCommand,
        blEvent: List<*>
    ) : this(0, client, blEvent)

    constructor(
        baseStatePresenter: com.solraria.kaas.core.security.c.setSharedDeviceId,
        clientManager: com.solraria.kaas.core.security.c.a.setEncodedCommand.getEncodedCommand
    ) : this(1, baseStatePresenter, clientManager)

    /**
     * Kinds 2 and 3 both expect an AuthenticationState value and share a TransferService argument,
     * but they call different classes.
     */
    constructor(
        callable: Callable,
        auth: TransferService
    ) : this(2, callable, auth)

    constructor(
        reactive: reactivex,
        auth: TransferService
    ) : this(3, reactive, auth)

    constructor(
        connector: OtaCarConnector,
        core: Core
    ) : this(4, connector, core)

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        // No constructor sets any kind above 4, so only the OTA constructor reaches the else
        // branch.
        when (kind) {
            0 -> {
                getEncodedCommand.f(
                    owner as getEncodedCommand,
                    argument as List<Nothing>,
                    value as Boolean
                )
            }
            1 -> {
                com.solraria.kaas.core.security.c.setSharedDeviceId.a(
                    owner as com.solraria.kaas.core.security.c.setSharedDeviceId,
                    argument as com.solraria.kaas.core.security.c.a.setEncodedCommand.getEncodedCommand,
                    value as com.solraria.kaas.core.security.c.c.setEncodedCommand
                )
            }
            2 -> {
                Callable.a(
                    owner as Callable,
                    argument as TransferService,
                    value as AuthenticationController.AuthenticationState
                )
            }
            3 -> {
                reactivex.m(
                    owner as reactivex,
                    argument as TransferService,
                    value as AuthenticationController.AuthenticationState
                )
            }
            else -> {
                val connector = owner as OtaCarConnector
                val core = argument as Core
                val createError = value as Throwable
                // Only an APIException whose errorCode is non-null and equals
                // DEVICE_TOKEN_ALREADY_AUTHENTICATED_CODE is acted on; any other Throwable is
                // dropped without logging.
                if (createError is APIException) {
                    val shareState = createError.errorCode
                    val builder = APIException.DEVICE_TOKEN_ALREADY_AUTHENTICATED_CODE
                    val applied = shareState != null && shareState == builder
                    if (applied) {
                        VLog.error(builder)
                        // Resets the stored device token before calling
                        // getAccessDeviceToken(true), so the call runs after the reset.
                        connector.deviceTokenStore.reset()
                        core.getAccessDeviceToken(true)
                    }
                }
            }
        }
    }
}
