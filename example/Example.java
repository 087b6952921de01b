/*
 * Prints from the runner's start and end hooks around three numbered tasks, then lets a counting
 * thread take 10 ms steps for about 100 ms before stopping it and waiting for it to finish.
 */
import com.briritro.utils.java.thread.RunnableRunner;
import com.briritro.utils.java.thread.TeaThread;

/**
 * Runs a few Runnables through a RunnableRunner, then steps a TeaThread until it is asked to stop.
 */
public class Example {

	static class Counter extends TeaThread {
		volatile int steps = 0;

		@Override
		public void doStart() {
			System.out.println("counter started");
			signalStarted();
		}

		@Override
		public void doStep() throws Exception {
			steps++;
			Thread.sleep(10);
		}

		@Override
		public void doStop() {
			System.out.println("counter stopped after " + steps + " steps");
		}
	}

	public static void main(String[] args) throws Exception {
		RunnableRunner runner = new RunnableRunner() {
			@Override
			public void startAction() {
				System.out.println("runner start");
			}

			@Override
			public void endAction() {
				System.out.println("runner end");
			}
		};
		for (int i = 1; i <= 3; i++) {
			// A lambda can only capture an effectively final local, so each pass copies the loop
			// counter into n.
			int n = i;
			runner.add(() -> System.out.println("runnable " + n));
		}
		runner.start();

		Counter counter = new Counter();
		counter.start();
		// Waits for doStart's signalStarted call, so the 100 ms sleep is measured from a started
		// counter.
		counter.joinStarted();
		Thread.sleep(100);
		counter.requestStop();
		counter.join();
	}
}
