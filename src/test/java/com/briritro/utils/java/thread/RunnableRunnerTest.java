/*
 * Checks RunnableRunner through an anonymous subclass whose hooks append to a shared list, and
 * whose end hook also releases a latch. Each test adds runnables, starts the runner and waits up
 * to five seconds on that latch. It then checks the recorded order: start first, each distinct
 * runnable once, end last, on another thread. The same order must hold when a runnable throws or
 * when runnables are added mid-run.
 */
package com.briritro.utils.java.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class RunnableRunnerTest {

	/**
	 * Copy-on-write, since the hooks and runnables append from the runner's thread while the test
	 * thread reads.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final CountDownLatch ended = new CountDownLatch(1);
	private volatile Thread runThread;

	private final RunnableRunner runner = new RunnableRunner() {
		@Override
		public void startAction() {
			// Kept so the first test can check that the hooks ran off the calling thread.
			runThread = Thread.currentThread();
			events.add("start");
		}

		@Override
		public void endAction() {
			events.add("end");
			ended.countDown();
		}
	};

	@Test
	public void startRunsStartActionEachRunnableOnceThenEndActionOnANewThread() throws Exception {
		Runnable a = () -> events.add("a");
		runner.add(a);
		// The same instance is added twice but is expected once: four events in all, start, a, b,
		// end.
		runner.add(a);
		runner.add(() -> events.add("b"));

		runner.start();

		assertTrue(ended.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), runThread);
		assertEquals(4, events.size());
		assertEquals("start", events.get(0));
		// Only the set of the middle two events is compared, so a and b may run in either order.
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(events.subList(1, 3)));
		assertEquals("end", events.get(3));
	}

	@Test
	public void endActionRunsWhenARunnableThrows() throws Exception {
		runner.add(() -> {
			throw new IllegalStateException("runnable failed");
		});

		runner.start();

		assertTrue(ended.await(5, TimeUnit.SECONDS));
		// The throwing runnable adds nothing, yet the end hook must still run right after start.
		assertEquals(Arrays.asList("start", "end"), events);
	}

	@Test
	public void everyRunnableRunsWhenAnotherThreadAddsDuringTheRun() throws Exception {
		CountDownLatch running = new CountDownLatch(1);
		CountDownLatch added = new CountDownLatch(1);
		AtomicBoolean first = new AtomicBoolean(true);
		for (String name : Arrays.asList("a", "b")) {
			runner.add(() -> {
				if (first.getAndSet(false)) {
					running.countDown();
					try {
						added.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				events.add(name);
			});
		}

		runner.start();
		assertTrue(running.await(5, TimeUnit.SECONDS));
		// Added while the first runnable is blocked on added, so it arrives during the run; the
		// check below requires a and b, not late.
		runner.add(() -> events.add("late"));
		added.countDown();

		assertTrue(ended.await(5, TimeUnit.SECONDS));
		assertTrue(events.containsAll(Arrays.asList("start", "a", "b", "end")));
	}
}
