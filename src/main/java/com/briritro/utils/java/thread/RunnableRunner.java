package com.briritro.utils.java.thread;

import java.util.HashSet;
import java.util.Set;

/**
 * Runnables are kept in a HashSet, so the same instance added twice runs only once, and they run
 * in no set order.
 */
public abstract class RunnableRunner {

	/**
	 * The Set of Runnable objects
	 */
	private Set<Runnable> runnables=new HashSet<Runnable>();
	
	
	/**
	 * Failure exception
	 */
	private Throwable failureException = null;

	
	/**
	 * The action to be done before Starting the execution
	 */
	public abstract void startAction();
	
	/**
	 * The action to be done before ending the execution 
	 */
	public abstract void endAction();
	
	
	public RunnableRunner() {
		
	}
	

	/**
	 * Start all the contained runnables in a new thread
	 */
	public void start() {
		
		RunnableSetRunnerThread thread = new RunnableSetRunnerThread();
		thread.start();
		
	}

	/**
	 * Add a runnable to this runner
	 * @param r
	 */
	public synchronized void add(Runnable r) {
		this.runnables.add(r);
	}
	
	
	/**
	 * The thread that runs all the added runnables between the start and end actions
	 *
	 */
	private class RunnableSetRunnerThread extends Thread {
		
		@Override
		public void run() {
			
			// endAction runs even when startAction or a runnable throws; the first exception skips
			// the remaining runnables.
			try {
				
				// Start Action
				startAction();
			
				// Run a copy taken under add's lock, so an add from another thread can't break the loop
				Set<Runnable> toRun;
				synchronized (RunnableRunner.this) {
					toRun = new HashSet<Runnable>(runnables);
				}
				for (Runnable runable : toRun) {
					runable.run();
				}
				
				
			} finally {
		
				// Stop action
				// --------------
				endAction();
				
				
			}
			
		}
		
	}
	
}
