package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * Represents a TLS session status message.
 */
public final class TlsStatusMessage {

   /**
    * Alert level enum.
    */
   public enum AlertLevel
   {
      /**
       * Level warning code
       */
      WARNING(1),

      /**
       * Level fatal code
       */
      FATAL(2),

      /**
       * No level code
       */
      NO_LEVEL(-1);

      /**
       * Boxed, but fromCode compares it with an int parameter, so it is unboxed and compared by
       * value, not by reference.
       */
      private Integer code;

      /**
       * Alert level enum.
       */
      AlertLevel(Integer code)
      {
         this.code = code;
      }

      /**
       * Get alert level enum according to its code.
       */
      public static AlertLevel fromCode(int code)
      {
         // Linear scan over all constants. An unknown code maps to NO_LEVEL instead of throwing,
         // so any int from native code yields a constant.
         for (final AlertLevel e : values()) {
            if (e.code == code) {
               return e;
            }
         }
         return NO_LEVEL;
      }

      /**
       * Get alert level code.
       */
      public final int getCode()
      {
         return code;
      }

      @Override
      public final String toString()
      {
         // fromCode(code) always returns this constant because the codes are distinct, so the
         // default branch is reached only by a constant that has no case here.
         switch (fromCode(code)) {
            case WARNING:
               return "Warning";
            case FATAL:
               return "Fatal";
            case NO_LEVEL:
               return "No level";
            default:
               return "Unknown";
         }
      }
   }

   /**
    * TLS session state enum.
    */
   public enum SessionState
   {
      /**
       * Session open code
       */
      OPEN(1),

      /**
       * Handshake on going code
       */
      HANDSHAKE_ON_GOING(2),

      /**
       * The session is closed code
       */
      CLOSED(3);

      private Integer code;

      /**
       * Application session state enum.
       */
      SessionState(Integer code)
      {
         this.code = code;
      }

      /**
       * Get session state enum according to its code.
       */
      public static SessionState fromCode(int code)
      {
         // The codes must stay distinct; if two constants shared one, fromCode would return the
         // one declared first.
         for (final SessionState e : values()) {
            if (e.code == code) {
               return e;
            }
         }
         // An unknown state code is treated as CLOSED. For that state, toString also prints the
         // alert level and description.
         return CLOSED;
      }

      /**
       * Get session state code.
       */
      public final int getCode()
      {
         return code;
      }

      @Override
      public final String toString()
      {
         switch (fromCode(code)) {
            case OPEN:
               return "Open";
            case HANDSHAKE_ON_GOING:
               return "Handshake on going";
            case CLOSED:
               return "Closed";
            default:
               return "Unknown";
         }
      }
   }

   /**
    * Alert description enum.
    */
   public enum AlertDescription
   {
      /**
       * Code close notify
       */
      CLOSE_NOTIFY(0),

      /**
       * Code unexpected message
       */
      UNEXPECTED_MESSAGE(10),

      /**
       * Code bad record mac
       */
      BAD_RECORD_MAC(20),

      /**
       * Code decryption failed
       */
      DECRYPTION_FAILED(21),

      /**
       * Code record overflow
       */
      RECORD_OVERFLOW(22),

      /**
       * Code decompression failure
       */
      DECOMPRESSION_FAILURE(30),

      /**
       * Code handshake failure
       */
      HANDSHAKE_FAILURE(40),

      /**
       * Code no certificate
       */
      NO_CERTIFICATE(41),

      /**
       * Code bad certificate
       */
      BAD_CERTIFICATE(42),

      /**
       * Code unsupported certificate
       */
      UNSUPPORTED_CERTIFICATE(43),

      /**
       * Code certificate revoked
       */
      CERTIFICATE_REVOKED(44),

      /**
       * Code certificate expired
       */
      CERTIFICATE_EXPIRED(45),

      /**
       * Code certificate unknown
       */
      CERTIFICATE_UNKNOWN(46),

      /**
       * Code illegal parameter
       */
      ILLEGAL_PARAMETER(47),

      /**
       * Code unknown ca
       */
      UNKNOWN_CA(48),

      /**
       * Code access denied
       */
      ACCESS_DENIED(49),

      /**
       * Code decode error
       */
      DECODE_ERROR(50),

      /**
       * Code decrypt  error
       */
      DECRYPT_ERROR(51),

      /**
       * Code export restriction
       */
      EXPORT_RESTRICTION(60),

      /**
       * Code protocol version
       */
      PROTOCOL_VERSION(70),

      /**
       * Code insufficient security
       */
      INSUFFICIENT_SECURITY(71),

      /**
       * Code internal error
       */
      INTERNAL_ERROR(80),

      /**
       * Code user cancelled
       */
      USER_CANCELLED(90),

      /**
       * Code no renegotiation
       */
      NO_RENEGOTIATION(100),

      /**
       * No description code
       */
      NO_DESCRIPTION(-1);

      private Integer code;

      /**
       * Alert description enum.
       */
      AlertDescription(Integer code)
      {
         this.code = code;
      }

      /**
       * Get alert description enum according to its code.
       */
      public static AlertDescription fromCode(int code)
      {
         // The codes must stay distinct, since the first constant with a matching code wins.
         for (final AlertDescription e : values()) {
            if (e.code == code) {
               return e;
            }
         }
         // An unknown description code maps to NO_DESCRIPTION rather than failing.
         return NO_DESCRIPTION;
      }

      /**
       * Get alert description code.
       */
      public final int getCode()
      {
         return code;
      }

      @Override
      public final String toString()
      {
         switch (fromCode(code)) {
            case CLOSE_NOTIFY:
               return "Close notify";
            case UNEXPECTED_MESSAGE:
               return "Unexpected message";
            case BAD_RECORD_MAC:
               return "Bad record mac";
            case DECRYPTION_FAILED:
               return "Decryption failed";
            case RECORD_OVERFLOW:
               return "Record overflow";
            case DECOMPRESSION_FAILURE:
               return "Decompression failure";
            case HANDSHAKE_FAILURE:
               return "Handshake failure";
            case NO_CERTIFICATE:
               return "No certificate";
            case BAD_CERTIFICATE:
               return "Bad certificate";
            case UNSUPPORTED_CERTIFICATE:
               return "Unsupported certificate";
            case CERTIFICATE_REVOKED:
               return "Certificate revoked";
            case CERTIFICATE_EXPIRED:
               return "Certificate expired";
            case CERTIFICATE_UNKNOWN:
               return "Certificate unknown";
            case ILLEGAL_PARAMETER:
               return "Illegal parameter";
            case UNKNOWN_CA:
               return "Unknown ca";
            case ACCESS_DENIED:
               return "Access denied";
            case DECODE_ERROR:
               return "Decode error";
            case DECRYPT_ERROR:
               return "Decrypt error";
            case EXPORT_RESTRICTION:
               return "Export restriction";
            case PROTOCOL_VERSION:
               return "Protocol version";
            case INSUFFICIENT_SECURITY:
               return "Insufficient security";
            case INTERNAL_ERROR:
               return "Internal error";
            case USER_CANCELLED:
               return "User cancelled";
            case NO_RENEGOTIATION:
               return "No renegotiation";
            case NO_DESCRIPTION:
               return "No description";
            default:
               return "Unknown";
         }
      }
   }

   /**
    * The fields are set once, by create. equals and toString dereference them, so none may be
    * null, although Objects.hash in hashCode would accept null.
    */
   private final SessionState          state;
   private final AlertLevel            level;
   private final AlertDescription      description;


   /**
    * Private constructor.
    * @param state The TLS session state.
    * @param level The alert level.
    * @param description The alert description.
    */
   private TlsStatusMessage(SessionState state, AlertLevel level, AlertDescription description)
   {
      this.state = state;
      this.level = level;
      this.description = description;
   }

   /**
    * Get the alert description.
    */
   public final AlertDescription getDescription()
   {
      return this.description;
   }

   @Override
   public final boolean equals(Object obj)
   {
      if (this == obj) {
         return true;
      }
      // The class is final, so this getClass check behaves like an instanceof test.
      if ((obj == null) || (getClass() != obj.getClass())) {
         return false;
      }

      final TlsStatusMessage ecuMessage = (TlsStatusMessage) obj;

      // Enum equals is identity. The same three fields feed hashCode, which keeps equal objects at
      // equal hashes.
      return state.equals(ecuMessage.state) &&
             level.equals(ecuMessage.level) &&
             description.equals(ecuMessage.description);
   }

   /**
    * Get the alert level.
    */
   public final AlertLevel getLevel()
   {
      return this.level;
   }

   /**
    * Get the TLS session state.
    */
   public final SessionState getState()
   {
      return this.state;
   }

   @Override
   public final int hashCode()
   {
      // Must hash exactly the fields compared in equals.
      return Objects.hash(this.state, this.level, this.description);
   }

   @Override
   public final String toString()
   {
      String msg = String.format("TLS session state : %s", this.state.toString());
      // Alert details are appended only for CLOSED. Open gives "TLS session state : Open", while a
      // closed session gives e.g. "TLS session state : Closed - Alert level: Fatal - Alert
      // description: Handshake failure".
      if (SessionState.CLOSED.equals(this.state)) {
         msg = String.format("%s - Alert level: %s - Alert description: %s", msg, this.level.toString(), this.description.toString());
      }
      return msg;
   }

   /**
    * Create a new ECU message object.
    * @param state The session state.
    * @param level The alert level.
    * @param description The alert description.
    */
   public static TlsStatusMessage create(SessionState state, AlertLevel level, AlertDescription description)
   {
      // No validation or caching: every call returns a new instance, and instances compare by
      // value.
      return new TlsStatusMessage(state, level, description);
   }
}
