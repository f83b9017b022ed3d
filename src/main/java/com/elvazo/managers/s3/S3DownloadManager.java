package com.elvazo.managers.s3;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.PersistableTransfer;
import com.amazonaws.services.s3.transfer.Transfer.TransferState;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.internal.S3SyncProgressListener;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.CallbackMessage2;

import java.io.File;

/**
 * The S3 download manager of the GQ editions: downloads an object into a file through the AWS SDK's
 * TransferManager and hands each state of the transfer to the session's onTransferCompleted. The
 * service is the one the system properties name: s3.endpoint (else AWS's own for s3.region),
 * s3.region (default us-east-1), s3.accessKey and s3.secretKey (else the SDK's default credentials),
 * s3.pathStyle (path-style access, default true).
 */
public final class S3DownloadManager implements ConsensysSessionManager.TransferService {

	private final ConsensysSessionManager session;
	private TransferManager transfers;

	public S3DownloadManager(ConsensysSessionManager session) {
		this.session = session;
	}

	@Override
	public synchronized Download download(String bucket, String key, File file) {
		AmazonS3ClientBuilder s3 = AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(Boolean.valueOf(System.getProperty("s3.pathStyle", "true")));
		String region = System.getProperty("s3.region", "us-east-1");
		if (System.getProperty("s3.endpoint") != null) {
			s3.withEndpointConfiguration(new EndpointConfiguration(System.getProperty("s3.endpoint"), region));
		} else {
			s3.withRegion(region);
		}
		if (System.getProperty("s3.accessKey") != null) {
			s3.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(System.getProperty("s3.accessKey"), System.getProperty("s3.secretKey", ""))));
		}
		transfers = TransferManagerBuilder.standard().withS3Client(s3.build()).build();
		return transfers.download(new GetObjectRequest(bucket, key), file, new S3SyncProgressListener() {
			@Override
			public void onPersistableTransfer(PersistableTransfer transfer) {
			}

			@Override
			public void progressChanged(ProgressEvent event) {
				TransferState state;
				switch (event.getEventType()) {
				case TRANSFER_PREPARING_EVENT: state = TransferState.Waiting; break;
				case TRANSFER_STARTED_EVENT: state = TransferState.InProgress; break;
				case TRANSFER_COMPLETED_EVENT: state = TransferState.Completed; break;
				case TRANSFER_FAILED_EVENT: state = TransferState.Failed; break;
				case TRANSFER_CANCELED_EVENT: state = TransferState.Canceled; break;
				default: return;
				}
				session.onTransferCompleted(new CallbackMessage2(event.getEventType().ordinal(), state));
			}
		});
	}

	/** Stops the transfer (if it still runs) and releases the transfer manager and its client. */
	@Override
	public synchronized void shutdown() {
		if (transfers != null) {
			transfers.shutdownNow();
			transfers = null;
		}
	}
}
