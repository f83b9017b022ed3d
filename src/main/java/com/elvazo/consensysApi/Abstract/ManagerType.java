package com.elvazo.consensysApi.Abstract;

/**
 * The managers a session can run; the main window picks them by edition and hands them to
 * {@link ConsensysSessionManager#applyManagers}.
 */
public enum ManagerType {
	DOCK_MANAGER,
	IMPORT_MANAGER,
	ALGORITHM_MANAGER,
	BLUETOOTH_MANAGER,
	VIDEO_MANAGER,
	HID_MANAGER,
	BLE_SUPPORT,
	GRPC_SERVER,
	DATABASE_MANAGER,
	SPAN_MANAGER,
	RESULT_AGGREGATOR,
	S3_DOWNLOAD_MANAGER,
	NEUROHOME_SERVER,
	S3_UPLOAD_MANAGER
}
