package com.solraria.kaas.ble;

import java.util.UUID;

/**
 * GATT profile of the vehicle boxes: the characteristics the SDK writes to and listens on, per box
 * type and service. The service UUIDs are the ones KaasDeviceImpl tells the box types apart by (the
 * vehicle-data service is the Rabbit-only one); the characteristic UUIDs are this project's own.
 */
public final class KaasBleProfile {

    private KaasBleProfile() {
    }

    /** Rabbit box: secure channel, file transfer (SPROT) and vehicle data services. */
    public static final class Rabbit {
        private Rabbit() {
        }

        public static final class SecureChannelService {
            public static final UUID SERVICE_UUID = UUID.fromString("d2fbdd80-b334-4e4b-9f7b-3ac76cc08b28");
            public static final UUID SCS_AUTH_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0002-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID SCS_AUTH_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0003-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private SecureChannelService() {
            }
        }

        public static final class TransferFileService {
            public static final UUID SERVICE_UUID = UUID.fromString("d8a7ae19-4df8-4c1e-9fe4-d47097ad10f7");
            public static final UUID TFS_FILE_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0012-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID TFS_FILE_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4a0013-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private TransferFileService() {
            }
        }

        public static final class VehicleDataService {
            public static final UUID SERVICE_UUID = UUID.fromString("dc14cd20-5dc9-4b87-3ff6-dc2008be14f8");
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
            public static final UUID SERVICE_UUID = UUID.fromString("d2fbdd80-b334-4e4b-9f7b-3ac76cc08b28");
            public static final UUID SCS_AUTH_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0002-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID SCS_AUTH_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0003-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private SecureChannelService() {
            }
        }

        public static final class TransferFileService {
            public static final UUID SERVICE_UUID = UUID.fromString("d8a7ae19-4df8-4c1e-9fe4-d47097ad10f7");
            public static final UUID TFS_FILE_RX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0012-7b2e-4f1d-9a30-1f6e8b3c5d21");
            public static final UUID TFS_FILE_TX_CHARACTERISTIC_UUID = UUID.fromString("6c4b0013-7b2e-4f1d-9a30-1f6e8b3c5d21");

            private TransferFileService() {
            }
        }
    }
}
