package com.briritro.utils.java.thread;

import com.briritro.utils.java.logging.TeaLogging;

import java.util.concurrent.Semaphore;

/**
 * <p>
 * This Thread provides useful synch methods so that code which run in child classes is easier to synchronize to
 * </p>
 *
 */
public abstract class TeaThread extends Thread {

     
     /**
      * Each requestStop adds a permit and run takes one to leave its loop, so a stop requested
      * before start still ends the thread after doStart.
      */
     protected Semaphore stopSemaphore = new Semaphore(0);
     
     protected Semaphore startedSemaphore = new Semaphore(0);

     public TeaThread() {
          super();
         
     }

     public TeaThread(Runnable target) {
          super(target);
          
     }

     public TeaThread(String name) {
          super(name);
          
     }

     public TeaThread(ThreadGroup group, Runnable target) {
          super(group, target);
          
     }

     public TeaThread(ThreadGroup group, String name) {
          super(group, name);
          
     }

     public TeaThread(Runnable target, String name) {
          super(target, name);
          
     }

     public TeaThread(ThreadGroup group, Runnable target, String name) {
          super(group, target, name);
          
     }

     public TeaThread(ThreadGroup group, Runnable target, String name, long stackSize) {
          super(group, target, name, stackSize);
          
     } 
     
     
     
     /**
      * Request this thread to stop before its next step
      */
     public void requestStop() {
          this.stopSemaphore.release();
     }
     
     
     /**
      * Waits until this thread has started up properly
      */
     public void joinStarted() {
          
          // Blocks until a subclass calls signalStarted; run never calls it itself.
          if (this.startedSemaphore.availablePermits()>0) {
               return;
          }
          
          this.startedSemaphore.acquireUninterruptibly();
          
     }
     
     /**
      * Set the thread as running properly
      */
     protected void signalStarted() {
          // Enough permits so every current and later joinStarted caller passes; a second call adds
          // none, as more would overflow the permit count.
          if (this.startedSemaphore.availablePermits() == 0) {
               this.startedSemaphore.release(Integer.MAX_VALUE);
          }
     }
     
    
     
     
     /**
      * This method calls first the doStart() method, then runs doStep() repeatedly until a stop has been requested,
      * and finally calls doStop()
      */
     @Override
     final public void run() {
          
          // A failing doStart is only logged; the step loop still runs.
          try {
               
               this.doStart();
               
          } catch (Exception e) {
               TeaLogging.teaLogSevere("The TeaThread at " + this.getClass().getCanonicalName() + " could not start because of: " + e.getMessage());
          }
          
          // tryAcquire does not block, so doStep runs back to back with no pause and a stop is
          // seen only between steps.
          while (!this.stopSemaphore.tryAcquire()) {
               
               try {
                    
                    this.doStep();
                    
                    
               } catch (Exception e) {
                    // Despite the message, the loop continues with the next step.
                    TeaLogging.teaLogSevere("The TeaThread at " + this.getClass().getCanonicalName() + " has stopped running because of: " + e.getMessage());
               }
               
          }

          // Reached only after a stop request; exceptions from doStop are not caught.
          this.doStop();
          
     }
     

     
     /**
      * Called when the thread run method starts
      */
     public abstract void doStart() throws Exception;
     
     /**
      * Called periodically when the thread is running
      */
     public abstract void doStep() throws Exception;
     
     
     /**
      * Called when the thread is stopping
      */
     public abstract void doStop();
}
