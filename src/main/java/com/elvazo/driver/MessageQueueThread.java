package com.elvazo.driver;

/**
 * Drains driver.mQueue on its own thread until a StopMarker payload arrives, then drops all
 * wait-for-data callbacks.
 */
public class MessageQueueThread extends Thread{
	
	public boolean stopRequested=false;
	private ShimmerDriver driver;
	public MessageQueueThread(ShimmerDriver driver) {
		this.driver = driver;
		
	}
	@Override
	public void run(){
		CallbackMessage2 queent = null;
		while (!this.stopRequested){
				try {
					
					//block and wait until something is in the queue
					queent=(CallbackMessage2) driver.mQueue.take();
				
					// The marker ends the loop and is never sent to processMsgFromCallback.
					if (queent.payload instanceof StopMarker){
						this.stopRequested=true;
					}
					else {
						//process call back message
						driver.processMsgFromCallback(queent);
					}
				} catch (InterruptedException e) {
					// An interrupt does not end the thread; the loop blocks in take() again.
					System.out.print("QUE BLOCKED");e.printStackTrace();}
				
		}
	//remove all callback from driver
		driver.removeSetWaitForDataAll();
	}

}
