/*
 * Authentication strategy that does no exchange with the device: each authenticate call emits
 * SUCCESSFUL at once for any connection, and revoke does nothing.
 */
package com.solraria.kaas.ble.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;

import io.reactivex.Single;

public class NoAuthenticationController implements AuthenticationController
{
  @Override
  public Single<AuthenticationState> authenticate(final KaasBleConnection kaasBleConnection)
  {
    return Single.just(AuthenticationState.SUCCESSFUL);
  }

  @Override
  public void revoke()
  {
    //no-op
  }
}
