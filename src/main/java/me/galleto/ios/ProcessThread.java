/*
 * Background ticker that logs the elapsed seconds and a bar that grows by one mark each second,
 * until stopRunning clears the flag; it then logs the total.
 */
package me.galleto.ios;

import org.apache.log4j.Logger;

public class ProcessThread extends Thread{
	private static final Logger LOGGER = Logger.getLogger(ProcessThread.class);
	private boolean canRun = true;
	@Override
	public void run() {
		StringBuffer processBuffer = new StringBuffer(Thread.currentThread().getId()+": ");
		int time = 0;
		while(canRun) {
			try {
				Thread.sleep(1*1000);
				time ++;
				processBuffer.append("|");
				LOGGER.info(time+"s: "+ processBuffer);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		LOGGER.info("总耗时: "+time+" s");
	}
	
	public void stopRunning() {
		canRun = false;
	}
}
