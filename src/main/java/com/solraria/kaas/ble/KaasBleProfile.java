package com.solraria.kaas.ble;

import java.util.UUID;

/**
 * GATT profile of the vehicle boxes: the characteristics the SDK writes to (RX) and listens on
 * (TX), per box type and service.
 */
public final class KaasBleProfile {

    private KaasBleProfile() {
    }

    /** Rabbit box: secure channel, file transfer (SPROT) and vehicle data services. */
    public static final class Rabbit {
        private Rabbit() {
        }

        public static final class SecureChannelService {
            public static final UUID SERVICE_UUID = UUID.fromString("6c4a0001-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID SCS_AUTH_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0002-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID SCS_AUTH_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0003-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private SecureChannelService() {
            }
        }

        public static final class TransferFileService {
            public static final UUID SERVICE_UUID = UUID.fromString("6c4a0011-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID TFS_FILE_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0012-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID TFS_FILE_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0013-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private TransferFileService() {
            }
        }

        public static final class VehicleDataService {
            public static final UUID SERVICE_UUID = UUID.fromString("6c4a0021-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID VDS_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0022-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID VDS_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0023-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private VehicleDataService() {
            }
        }
    }

    /** RCK_2 box: secure channel and file transfer services. */
    public static final class RckTwo {
        private RckTwo() {
        }

        public static final class SecureChannelService {
            public static final UUID SERVICE_UUID = UUID.fromString("6c4b0001-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID SCS_AUTH_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0002-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID SCS_AUTH_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0003-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private SecureChannelService() {
            }
        }

        public static final class TransferFileService {
            public static final UUID SERVICE_UUID = UUID.fromString("6c4b0011-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID TFS_FILE_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0012-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID TFS_FILE_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0013-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private TransferFileService() {
            }
        }
    }
}
