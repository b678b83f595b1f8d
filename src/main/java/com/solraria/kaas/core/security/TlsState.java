/*
 * Models the status of a TLS session as an immutable triple of session state, alert level and
 * alert description, created through build. Each nested enum carries a numeric code. Its static
 * valueOf(int) maps a code back to a constant by scanning values(), and falls back to CLOSED,
 * NO_LEVEL or NO_DESCRIPTION for a code it does not know. The enums' toString methods look up
 * their own code through that method before choosing a label, and the outer toString joins those
 * labels into one line.
 */
package com.solraria.kaas.core.security;

import java.util.Objects;

public final class TlsState {
    /**
     * All three fields are fixed at construction. equals and toString call methods on them, so
     * each must be non-null for those to work, while hashCode accepts nulls through Objects.hash.
     */
    private final SessionState state;
    private final AlertLevel level;
    private final AlertDescription description;

    private TlsState(SessionState state, AlertLevel level, AlertDescription description) {
        this.state = state;
        this.level = level;
        this.description = description;
    }

    /**
     * Passes its arguments straight to the private constructor without checks, so this is the only
     * way for code outside the class to get an instance.
     */
    public static TlsState build(SessionState state, TlsState.AlertLevel level, TlsState.AlertDescription description) {
        return new TlsState(state, level, description);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes instead of using instanceof keeps equality symmetric and rejects
        // objects of any other type.
        if (obj == null || TlsState.class != obj.getClass()) {
            return false;
        }
        final TlsState other = (TlsState) obj;
         // Enum constants are singletons, so each equals call here amounts to an identity check on
         // one of the three fields.
         return state.equals(other.state) && level.equals(other.level) && description.equals(other.description);
    }

    public final AlertDescription getDescription() {
        return this.description;
    }

    public final AlertLevel getLevel() {
        return this.level;
    }

    public final SessionState getStatus() {
        return this.state;
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal states always produce equal hash codes.
        return Objects.hash(state, level, description);
    }

    @Override
    public final String toString() {
        final String stateText = String.format("TLS session state : %s", this.state.toString());
        // Alert details are printed only for a CLOSED session. For example, OPEN gives "TLS
        // session state : Open", while CLOSED with FATAL and BAD_CERTIFICATE gives "TLS session
        // state : Closed - Alert level: Fatal - Alert description: Bad certificate".
        if (!SessionState.CLOSED.equals(this.state)) {
            return stateText;
        }
        return String.format("%s - Alert level: %s - Alert description: %s", stateText, this.level.toString(),
            this.description.toString());
    }

    /**
     * Session phases coded 1 to 3. Any code outside that range is read back as CLOSED.
     */
    public enum SessionState {
        OPEN(1), HANDSHAKE_ON_GOING(2), CLOSED(3);

        /**
         * The code is a public boxed Integer. value() unboxes it, and valueOf(int) compares it
         * through intValue.
         */
        public Integer value;

        SessionState(Integer value) {
            this.value = value;
        }

        /**
         * True only for OPEN, checked by comparing this constant's code with OPEN's code.
         */
        public final boolean isOpen() {
            return this.value == OPEN.value;
        }

        @Override
        public final String toString() {
            // After unboxing, valueOf here resolves to the static int overload, not the inherited
            // Enum.valueOf(String). The constant it returns is compared by identity to pick the
            // label.
            if (OPEN == valueOf(this.value)) {
                return "Open";
            }
            if (HANDSHAKE_ON_GOING == valueOf(this.value)) {
                return "Handshake on going";
            }
            if (CLOSED == valueOf(this.value)) {
                return "Closed";
            }
            return "Unknown";
        }

        public final int value() {
            return this.value;
        }

        /**
         * Returns the first constant, in declaration order, whose code matches. An unknown code
         * such as 0 or 7 yields CLOSED, not null or an exception.
         */
        public static SessionState valueOf(int value) {
            final SessionState[] states = SessionState.values();
            for (SessionState state : states) {
                if (state.value.intValue() == value) {
                    return state;
                }
            }
            return CLOSED;
        }
    }

    /**
     * Alert severities 1 and 2, as used for TLS alerts, plus NO_LEVEL (-1) for a state that
     * carries no alert.
     */
    public enum AlertLevel {
        WARNING(1), FATAL(2), NO_LEVEL(-1);

        public Integer value;

        AlertLevel(Integer value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            if (WARNING == valueOf(this.value)) {
                return "Warning";
            }
            if (FATAL == valueOf(this.value)) {
                return "Fatal";
            }
            if (NO_LEVEL == valueOf(this.value)) {
                return "No level";
            }

            return "Unknown";
        }

        public final int value() {
            return this.value;
        }

        /**
         * Unknown codes, for example 3, map to NO_LEVEL, so callers never receive null.
         */
        public static AlertLevel valueOf(int value) {
            final AlertLevel[] levels = AlertLevel.values();
            for (AlertLevel level : levels) {
                if (level.value.intValue() == value) {
                    return level;
                }
            }
            return NO_LEVEL;
        }
    }

    /**
     * The codes are the TLS alert description numbers. NO_DESCRIPTION (-1) lies outside that set
     * and serves as the lookup fallback.
     */
    public enum AlertDescription {
        CLOSE_NOTIFY(0), UNEXPECTED_MESSAGE(10), BAD_RECORD_MAC(20), DECRYPTION_FAILED(21),
        RECORD_OVERFLOW(22), DECOMPRESSION_FAILURE(30), HANDSHAKE_FAILURE(40), NO_CERTIFICATE(41),
        BAD_CERTIFICATE(42), UNSUPPORTED_CERTIFICATE(43), CERTIFICATE_REVOKED(44),
        CERTIFICATE_EXPIRED(45), CERTIFICATE_UNKNOWN(46), ILLEGAL_PARAMETER(47),
        UNKNOWN_CA(48), ACCESS_DENIED(49), DECODE_ERROR(50), DECRYPT_ERROR(51),
        EXPORT_RESTRICTION(60), PROTOCOL_VERSION(70), INSUFFICIENT_SECURITY(71),
        INTERNAL_ERROR(80), USER_CANCELLED(90), NO_RENEGOTIATION(100),
        NO_DESCRIPTION(-1);

        public Integer value;

        AlertDescription(Integer value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            final String description;
            // Switches on the constant found from this constant's own code, so each case yields a
            // fixed label. The default branch only labels a constant that has no case.
            switch (valueOf(this.value)) {
                case CLOSE_NOTIFY:
                    description = "Close notify";
                    break;
                case UNEXPECTED_MESSAGE:
                    description = "Unexpected message";
                    break;
                case BAD_RECORD_MAC:
                    description = "Bad record mac";
                    break;
                case DECRYPTION_FAILED:
                    description = "Decryption failed";
                    break;
                case RECORD_OVERFLOW:
                    description = "Record overflow";
                    break;
                case DECOMPRESSION_FAILURE:
                    description = "Decompression failure";
                    break;
                case HANDSHAKE_FAILURE:
                    description = "Handshake failure";
                    break;
                case NO_CERTIFICATE:
                    description = "No certificate";
                    break;
                case BAD_CERTIFICATE:
                    description = "Bad certificate";
                    break;
                case UNSUPPORTED_CERTIFICATE:
                    description = "Unsupported certificate";
                    break;
                case CERTIFICATE_REVOKED:
                    description = "Certificate revoked";
                    break;
                case CERTIFICATE_EXPIRED:
                    description = "Certificate expired";
                    break;
                case CERTIFICATE_UNKNOWN:
                    description = "Certificate unknown";
                    break;
                case ILLEGAL_PARAMETER:
                    description = "Illegal parameter";
                    break;
                case UNKNOWN_CA:
                    description = "Unknown ca";
                    break;
                case ACCESS_DENIED:
                    description = "Access denied";
                    break;
                case DECODE_ERROR:
                    description = "Decode error";
                    break;
                case DECRYPT_ERROR:
                    description = "Decrypt error";
                    break;
                case EXPORT_RESTRICTION:
                    description = "Export restriction";
                    break;
                case PROTOCOL_VERSION:
                    description = "Protocol version";
                    break;
                case INSUFFICIENT_SECURITY:
                    description = "Insufficient security";
                    break;
                case INTERNAL_ERROR:
                    description = "Internal error";
                    break;
                case USER_CANCELLED:
                    description = "User cancelled";
                    break;
                case NO_RENEGOTIATION:
                    description = "No renegotiation";
                    break;
                case NO_DESCRIPTION:
                    description = "No description";
                    break;
                default:
                    description = "Unknown";
                    break;
            }
            return description;
        }

        /**
         * Searches a fresh copy of the values() array in order. For example, 42 returns
         * BAD_CERTIFICATE, while an unlisted code such as 99 returns NO_DESCRIPTION, labelled "No
         * description".
         */
        public static AlertDescription valueOf(int value) {
            final AlertDescription[] descriptions = AlertDescription.values();
            for (AlertDescription description : descriptions) {
                if (description.value.intValue() == value) {
                    return description;
                }
            }
            return NO_DESCRIPTION;
        }
    }
}
