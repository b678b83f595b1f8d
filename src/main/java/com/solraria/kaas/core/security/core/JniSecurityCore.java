package com.solraria.kaas.core.security.core;

import android.util.Log;

import androidx.annotation.Keep;

import com.solraria.kaas.logging.Plop;

/**
 * This class implements native methods that create a TLS connection with the security module.
 */
final class JniSecurityCore
{

   /**
    * Authentication callback interface to inform an authentication result.
    */
   @Keep public interface AuthenticationCallback
   {
      /**
       * Handle an authentication result.
       *
       * @param command First result value.
       * @param status Second result value.
       */
      void onAuthenticationResult(int command, int status);
   }

   /**
    * Authentication status callback interface to inform new authentication status.
    */
   public interface AuthStatusCallback
   {
      /**
       * Handle an authentication status.
       *
       * @param status The authentication status.
       */
      void onAuthenticationStatusChanged(DesfireStatus status);
   }

   /**
    * Data callback interface to forward the payload received.
    */
   public interface DataCallback
   {
      /**
       * Handle a received data message.
       *
       * @param payload The payload received.
       */
      void onDataReceived(byte[] payload);
   }

   /**
    * Handshake callback interface to inform a handshake result.
    */
   @Keep public interface HandshakeCallback
   {
      /**
       * Handle a handshake result.
       *
       * @param status The handshake result.
       */
      void onHandshakeResult(int status);
   }

   /**
    * Output callback interface to send outgoing data.
    */
   public interface OutputCallback
   {
      /**
       * Handle outgoing data.
       *
       * @param out The encoded out data.
       */
      void onOutput(byte[] out);
   }

   /**
    * Session status callback interface to inform a new session status.
    */
   public interface SessionStatusCallback
   {
      /**
       * Handle a session status.
       *
       * @param message The session status.
       */
      void onSessionStatusChanged(TlsStatusMessage message);
   }

   // Class attributes
   /**
    * Current TLS session status.
    */
   private TlsStatusMessage                    sessionMessage;
   /**
    * Starts as closed with no error. It is replaced on every native status callback and by
    * desfireReset, and is replayed to a newly registered AuthStatusCallback.
    */
   private DesfireStatus                       authStatus;
   private DataCallback                 desfireDataCallback;
   private OutputCallback               desfireOutputCallback;
   private DataCallback                 dataCallback;
   private AuthStatusCallback           authStatusCallback;
   private SessionStatusCallback        sessionCallback;
   private OutputCallback               outputCallback;

   /**
    * Instance initialization.
    */
   public JniSecurityCore()
   {
      // The defaults are set before jniInit, so getSessionMessage and the replay in the
      // set...Callback methods never return null, even before native code reports anything.
      this.sessionMessage = TlsStatusMessage.create(TlsStatusMessage.SessionState.CLOSED, TlsStatusMessage.AlertLevel.NO_LEVEL, TlsStatusMessage.AlertDescription.NO_DESCRIPTION);
      this.authStatus = DesfireStatus.of(DesfireStatus.AuthenticationStatus.AUTHENTICATION_CLOSED, DesfireStatus.DesfireError.NO_ERROR);
      this.jniInit();
   }

   // **************************************************
   // Callbacks called from JNI
   // **************************************************

   /**
    * Called by the native library when the Desfire authentication status has changed.
    */
   @Keep private void jniAuthenticationStatusCallback(int status, int subStatus)
   {
      // The status is stored before any listener is notified, so it is kept even without a
      // listener and is replayed on a later registration.
      this.authStatus = DesfireStatus.of(DesfireStatus.AuthenticationStatus.fromCode(status), DesfireStatus.DesfireError.fromCode(subStatus));
      Plop.i(String.format("Desfire authentication status changed to %s", this.authStatus.toString()));
      if (null != this.authStatusCallback) {
         this.authStatusCallback.onAuthenticationStatusChanged(this.authStatus);
      }
   }

   /**
    * Called by the native library when data has been received.
    */
   @Keep private void jniDataReceivedCallback(byte[] data)
   {
      // The whole payload is logged at verbose level before it is dispatched.
      Plop.v(String.format("Data received %s", ByteFormatter.format(data)));
      if (null != this.dataCallback) {
         this.dataCallback.onDataReceived(data);
      }
   }

   /**
    * Called by the native library when Desfire data has been received.
    */
   @Keep private void jniDesfireDataReceivedCallback(byte[] data)
   {
      Plop.v(String.format("Desfire data received %s", ByteFormatter.format(data)));
      if (null != this.desfireDataCallback) {
         this.desfireDataCallback.onDataReceived(data);
      }
   }

   /**
    * Called by the native library to send Desfire output data.
    */
   @Keep private void jniDesfireIoOutputCallback(byte[] out)
   {
      Plop.v(String.format("<<< Desfire client OUT : %s", ByteFormatter.format(out)));
      if (null != this.desfireOutputCallback) {
         this.desfireOutputCallback.onOutput(out);
      }
   }

   /**
    * Called by the native library to send output data.
    */
   @Keep private void jniIoOutputCallback(byte[] out)
   {
      Plop.v(String.format("<<< Client OUT : %s", ByteFormatter.format(out)));
      if (null != this.outputCallback) {
         this.outputCallback.onOutput(out);
      }
   }

   /**
    * Called by the native library to send logs to Java level.
    */
   @Keep private void jniLogCallback(int level, String tag, String message)
   {
      Plop.tag(tag);
      // Only android.util.Log priorities are accepted. Any other value throws
      // IllegalArgumentException inside this JNI callback, where it becomes pending for the
      // calling native code.
      switch (level) {
         case Log.ASSERT:
            Plop.wtf(message);
            break;
         case Log.ERROR:
            Plop.e(message);
            break;
         case Log.WARN:
            Plop.w(message);
            break;
         case Log.INFO:
            Plop.i(message);
            break;
         case Log.DEBUG:
            Plop.d(message);
            break;
         case Log.VERBOSE:
            Plop.v(message);
            break;
         default:
            throw new IllegalArgumentException("Invalid level value");
      }
   }

   /**
    * Called by the native library when the TLS session state has changed.
    */
   @Keep private void jniSessionStatusCallback(int state, int level, int description)
   {
      // Unknown codes degrade to CLOSED, NO_LEVEL and NO_DESCRIPTION. The message is stored before
      // notifying, so getSessionMessage inside the callback already returns it.
      this.sessionMessage = TlsStatusMessage.create(TlsStatusMessage.SessionState.fromCode(state), TlsStatusMessage.AlertLevel.fromCode(level), TlsStatusMessage.AlertDescription.fromCode(description));
      Plop.v(String.format("TLS session status changed to %s", this.sessionMessage.toString()));
      if (null != this.sessionCallback) {
         this.sessionCallback.onSessionStatusChanged(this.sessionMessage);
      }
   }

   /**
    * Generate an ECC key pair.
    */
   public final EccKeypair generateEccKey()
   {
      // The key pair object is created by the native library.
      return this.jniGenerateEccKey();
   }

   /**
    * Input method to send data to Desfire service.
    *
    * @param data Data to input.
    */
   public final int desfireInput(byte[] data)
   {
      // The native return value is passed back unchanged.
      Plop.v(String.format(">>> Desfire client IN : %s", ByteFormatter.format(data)));
      return this.jniDesfireIoInput(data);
   }

   /**
    * Call this method to register a Desfire data callback.
    */
   public final void setDesfireDataCallback(DataCallback callback)
   {
      // Replaces any earlier Desfire data callback. Null stops delivery.
      this.desfireDataCallback = callback;
   }

   /**
    * Call this method to register a desfire output callback.
    */
   public final void setDesfireOutputCallback(OutputCallback callback)
   {
      Plop.v("Register Desfire IO Output");
      // Only one callback is held, so registering replaces the previous one. Null unregisters it,
      // because the native callback checks for null.
      this.desfireOutputCallback = callback;
   }

   /**
    * Call this method to register an output callback.
    */
   public final void setOutputCallback(OutputCallback callback)
   {
      Plop.v("Register IO Output");
      this.outputCallback = callback;
   }

   /**
    * Sign data.
    *
    * @param key the key to link with the data.
    * @param data the data to sign.
    *
    * @return the signature.
    */
   public final byte[] sign(byte[] key, byte[] data)
   {
      return this.jniSignData(key, data);
   }

   /**
    * Communicate with Desfire service to check authentication.
    */
   public final void desfireAuthenticate(byte[] data, byte[] uuid, byte[] hash, AuthenticationCallback callback)
   {
      // The result arrives through callback.onAuthenticationResult, not as a return value.
      this.jniDesfireAuthentication(data, uuid, hash, callback);
   }

   /**
    * Verify a signature.
    */
   public final int verifySignature(byte[] key, byte[] data, byte[] hash)
   {
      return this.jniVerifySignature(key, data, hash);
   }

   /**
    * Call this method to register a data callback.
    */
   public final void setDataCallback(DataCallback callback)
   {
      // Replaces any earlier data callback. Null stops delivery.
      this.dataCallback = callback;
   }

   /**
    * Call this method to register a TLS session status callback.
    */
   public final void setSessionStatusCallback(SessionStatusCallback callback)
   {
      // Save the callback
      this.sessionCallback = callback;

      // Inform callback of the current TLS session status
      callback.onSessionStatusChanged(this.sessionMessage);
   }

   /**
    * Close the TLS session and reset the session status.
    */
   public final void closeSession()
   {
      // Only the stored status is reset here; sessionCallback is not notified. Listeners hear of
      // the change only if native code reports it.
      this.sessionMessage = TlsStatusMessage.create(TlsStatusMessage.SessionState.CLOSED, TlsStatusMessage.AlertLevel.NO_LEVEL, TlsStatusMessage.AlertDescription.NO_DESCRIPTION);
      this.jniCloseSession();
   }

   /**
    * Input method to send data to the TLS client.
    *
    * @param data Data to input.
    */
   public final int input(byte[] data)
   {
      Plop.v(String.format(">>> Client IN : %s", ByteFormatter.format(data)));
      return this.jniIoInput(data);
   }

   /**
    * Call this method to register a Desfire authentication status callback.
    */
   public final void setAuthStatusCallback(AuthStatusCallback callback)
   {
      // Save the callback
      this.authStatusCallback = callback;

      // Inform callback of the current authentication status
      callback.onAuthenticationStatusChanged(this.authStatus);
   }

   /**
    * Open the TLS session.
    */
   public final void openSession(byte[] cert, byte[] key, HandshakeCallback callback)
   {
      // The handshake result is delivered through callback.onHandshakeResult.
      this.jniOpenSession(cert, key, callback);
   }

   /**
    * Reset the Desfire authentication status and connection.
    */
   public final void desfireReset()
   {
      // Only the stored status is reset; authStatusCallback is not notified by this step.
      this.authStatus = DesfireStatus.of(DesfireStatus.AuthenticationStatus.AUTHENTICATION_CLOSED, DesfireStatus.DesfireError.NO_ERROR);
      this.jniDesfireReset();
   }

   /**
    * Get the current TLS session status.
    */
   public final TlsStatusMessage getSessionMessage()
   {
      // Returns the last stored status, which is immutable.
      return this.sessionMessage;
   }

   /**
    * Write data.
    */
   public final int writeData(byte[] data)
   {
      return this.jniWriteData(data);
   }

   // Define all native methods that can be called from Java Core
   /**
    * Close the TLS session.
    */
   private native void jniCloseSession();

   /**
    * Communicate with Desfire service to check authentication.
    *
    * @param callback The call back where to receive the result of the authentication
    */
   private native void jniDesfireAuthentication(byte[] data, byte[] uuid, byte[] saltedHash, AuthenticationCallback callback);

   /**
    * Input method to send data to Desfire service.
    *
    * @param in Data to input.
    */
   private native int jniDesfireIoInput(byte[] in);

   /**
    * Reset Desfire connection.
    */
    private native void jniDesfireReset();

   /**
    * Initialize the native library.
    */
   private native void jniInit();

   /**
    * Input data method.
    *
    * @param in Data to input.
    */
   private native int jniIoInput(byte[] in);

   /**
    * Open the TLS session.
    *
    * @param callback The call back where to receive the handshake result
    */
   private native void jniOpenSession(byte[] cert_der, byte[] key_der, HandshakeCallback callback);

   /**
    * Write data.
    *
    * @param data Data to write
    */
   private native  int jniWriteData(byte[] data);

   /**
    * Generate an ECC key pair.
    */
   private native EccKeypair jniGenerateEccKey();

   /**
    * Sign data.
    *
    * @param key the key to link with the data.
    * @param data the data to sign.
    */
   private native byte[] jniSignData(byte[] key, byte[] data);

   /**
    * Verify a signature.
    */
   private native int jniVerifySignature(byte[] key, byte[] data, byte[] hash);

   /**
    * Load the native library.
    */
   static
   {
      // Runs once, at class initialization, before any native method can be called. If the library
      // is missing, UnsatisfiedLinkError is thrown here.
      System.loadLibrary("native-security-client");
   }
}
