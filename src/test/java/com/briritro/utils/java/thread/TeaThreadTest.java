/*
 * Tests TeaThread's lifecycle through Recorder, a subclass that logs each hook call and counts
 * steps on a latch. The expected order is one doStart, steps until requestStop, then one doStop. A
 * stop requested before start still gives doStart and doStop but no step. Other tests hold doStart
 * on a latch to show that joinStarted blocks until signalStarted. They also capture the TeaLogging
 * logger to see failing hooks reported at SEVERE while stepping continues.
 */
package com.briritro.utils.java.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.briritro.utils.java.logging.TeaLogging;

public class TeaThreadTest {

	/**
	 * Records each call; doStep counts down a latch, so a test can wait for steps.
	 */
	private static class Recorder extends TeaThread {
		final List<String> events = new CopyOnWriteArrayList<String>();
		/**
		 * Three steps show that the loop is repeating, not just entered once.
		 */
		final CountDownLatch threeSteps = new CountDownLatch(3);

		@Override
		public void doStart() throws Exception {
			events.add("start");
		}

		@Override
		public void doStep() throws Exception {
			events.add("step");
			threeSteps.countDown();
		}

		@Override
		public void doStop() {
			events.add("stop");
		}
	}

	private static void stopAndJoin(Recorder thread) throws InterruptedException {
		thread.requestStop();
		// Bounded join, so a thread that ignores the stop request fails the assertion instead of
		// hanging the test.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void runCallsDoStartThenStepsUntilStopThenDoStop() throws Exception {
		Recorder thread = new Recorder();
		thread.start();
		assertTrue(thread.threeSteps.await(5, TimeUnit.SECONDS));

		stopAndJoin(thread);

		List<String> events = thread.events;
		assertEquals("start", events.get(0));
		assertEquals("stop", events.get(events.size() - 1));
		// The last step sits right before stop, so no step ran after doStop.
		assertEquals(events.size() - 2, events.lastIndexOf("step"));
	}

	@Test
	public void stopRequestedBeforeStartEndsAfterDoStartWithNoStep() throws Exception {
		Recorder thread = new Recorder();
		// The stop is requested before the thread runs, so the loop should be skipped entirely.
		thread.requestStop();
		thread.start();
		thread.join(5000);

		assertFalse(thread.isAlive());
		assertEquals("[start, stop]", thread.events.toString());
	}

	@Test
	public void joinStartedBlocksUntilSignalStartedThenReturnsForEveryCaller() throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		// This doStart neither records start nor returns until go is released, so signalStarted
		// comes only when the test allows it.
		final Recorder thread = new Recorder() {
			@Override
			public void doStart() throws Exception {
				go.await();
				signalStarted();
			}
		};
		Thread waiter = new Thread(thread::joinStarted);
		thread.start();
		waiter.start();
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to five seconds until the waiter parks, which shows joinStarted is blocking
		// and has not simply not run yet.
		while (waiter.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		assertEquals(Thread.State.WAITING, waiter.getState());

		go.countDown();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		// After the start signal, further calls must return at once rather than block again.
		thread.joinStarted();
		thread.joinStarted();

		stopAndJoin(thread);
	}

	@Test
	public void failingDoStartAndDoStepAreLoggedAtSevereAndStepsGoOn() throws Exception {
		final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Same logger name TeaLogging writes to, so the handler sees the library's severe
		// messages.
		Logger logger = Logger.getLogger(TeaLogging.class.getName());
		logger.addHandler(handler);
		try {
			Recorder thread = new Recorder() {
				@Override
				public void doStart() throws Exception {
					throw new Exception("start failed");
				}

				@Override
				public void doStep() throws Exception {
					super.doStep();
					// The overriding doStart throws before recording anything, so size is 1 only
					// on the first step; only that step fails.
					if (events.size() == 1) {
						throw new Exception("step failed");
					}
				}
			};
			thread.start();
			// Reaching three steps proves stepping went on after the failed start and the failed
			// first step.
			assertTrue(thread.threeSteps.await(5, TimeUnit.SECONDS));
			stopAndJoin(thread);
		} finally {
			logger.removeHandler(handler);
		}

		assertEquals(2, records.size());
		assertEquals(Level.SEVERE, records.get(0).getLevel());
		// Only the ending is checked, so any text before the exception message does not matter.
		assertTrue(records.get(0).getMessage().endsWith("start failed"));
		assertEquals(Level.SEVERE, records.get(1).getLevel());
		assertTrue(records.get(1).getMessage().endsWith("step failed"));
	}
}
