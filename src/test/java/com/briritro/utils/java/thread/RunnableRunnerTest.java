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

import org.junit.Test;

public class RunnableRunnerTest {

	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final CountDownLatch ended = new CountDownLatch(1);
	private volatile Thread runThread;

	private final RunnableRunner runner = new RunnableRunner() {
		@Override
		public void startAction() {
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
		runner.add(a);
		runner.add(() -> events.add("b"));

		runner.start();

		assertTrue(ended.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), runThread);
		assertEquals(4, events.size());
		assertEquals("start", events.get(0));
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
		assertEquals(Arrays.asList("start", "end"), events);
	}
}
