package com.solraria.kaas.core.security.contactless.desfire;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;

import io.reactivex.Single;

/**
 * Interface for initiating and disposing authentication.
 */
public interface DesfireAuthenticator {

  /**
   * Initiate DESFire authentication.
   *
   * @param desfireCommunication the communication
   * @return the state of the authentication
   */
  Single<DesfireAuthenticationState> authenticate(byte[] serialBytes, byte[] nonceBytes, byte[] cmdBytes, DesfireCommunication desfireCommunication);

  /**
   * Perform post authentication cleanup.
   */
  void dispose();
}
