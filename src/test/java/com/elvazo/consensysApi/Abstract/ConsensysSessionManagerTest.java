package com.elvazo.consensysApi.Abstract;

import static org.junit.Assert.assertEquals;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.JobType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class ConsensysSessionManagerTest {

	/** Job 5: what the dock manager of the edition reports reaches the session's callback. */
	@Test
	public void dockJobProgressReachesItsCallback() throws Exception {
		final List<DockJob> jobs = new CopyOnWriteArrayList<DockJob>();
		ConsensysSessionManager session = new ConsensysSessionManager() {
			@Override
			public void onDockJobProgress(DockJob dockJob) {
				jobs.add(dockJob);
			}
		};
		session.applyManagers(Arrays.asList(ManagerType.DOCK_MANAGER));
		DockJob job = new DockJob(JobType.SD_SCAN);
		ConsensysSessionManager.getDockManager().sendCallBackMsg(ConsensysSessionManager.MSG_DOCK, new CallbackMessage2(ConsensysSessionManager.MSG_JOB_PROGRESS, job));
		session.awaitQueue(5000);
		assertEquals(Arrays.asList(job), jobs);
	}
}
