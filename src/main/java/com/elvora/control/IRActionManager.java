/*
 * Runs IR commands one at a time on a single background worker, fed by a FIFO queue that callers
 * fill through the singleton. queueLock guards the queue. The worker polls the head, executes it
 * and sleeps for its Delay; when it finds the queue empty it sets paused and waits on
 * resumeCondition until an add wakes it. addIRCommand accepts a single command only in a few
 * press/stop patterns, while addIRCommandList appends everything. startManager replaces the
 * worker, and stopManager or close retire it.
 */
package com.elvora.control;

import com.elvora.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IRActionManager {

    /**
     * Set by the constructor itself and cleared by close, so the next getSingleton builds a new
     * manager with a new worker.
     */
    private static IRActionManager instance;

    private ArrayList<IRCommand> commandQueue;
    private final Lock queueLock;
    private boolean threadRunning;
    private CommandThread commandThread;

    private boolean paused;
    private Lock pauseLock;
    private Condition resumeCondition;

    private IRActionManager() {
        this.commandQueue = new ArrayList<IRCommand>();
        this.queueLock = new ReentrantLock();
        this.threadRunning = false;
        this.commandThread = null;

        // Starts paused, so a new worker waits instead of spinning on an empty queue.
        this.paused = true;
        this.pauseLock = new ReentrantLock();
        this.resumeCondition = this.pauseLock.newCondition();

        instance = this;
        // The worker is started inside the constructor, so getSingleton returns a manager that
        // already has a running worker.
        startManager();
    }

    /**
     * Removes and returns the oldest command, or null when the queue is empty.
     */
    private IRCommand pollCommand() {
        this.queueLock.lock();
        try {
            if (this.commandQueue.size() > 0) {
                return this.commandQueue.remove(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            this.queueLock.unlock();
        }
        return null;
    }

    private void pauseThread() {
        Logger.singleton().debug("---\tpauseThread!");
        // Pauses only while the queue is empty, checked under queueLock, so a command added after
        // the worker found the queue empty is not left waiting.
        this.queueLock.lock();
        try {
            this.paused = this.commandQueue.isEmpty();
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.singleton().error(e);
        }
        finally {
            this.queueLock.unlock();
        }
    }

    private void resumeThread() {
        Logger.singleton().debug("--- resumeThread!");
        try {
            // Must stay paired with the synchronized wait in CommandThread. Both use the Condition
            // object's own monitor, not pauseLock, and the flag is cleared under it so the worker
            // cannot miss the wake-up between its check and its wait.
            synchronized (this.resumeCondition) {
                this.paused = false;
                this.resumeCondition.notifyAll();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.singleton().error(e);
        }
    }

    private void startThread() {
        try {
            // Any previous worker is told to stop first, and the new one begins paused while the
            // queue is empty.
            stopThread();

            pauseThread();
            this.threadRunning = true;
            this.commandThread = new CommandThread();
            this.commandThread.start();
        } catch (Exception e) {
            Logger.singleton().error("startThread: " + e.toString());
        }
    }

    private void stopThread() {
        try {
            if (this.commandThread != null) {
                // Clears the flag and the worker, then wakes it. The worker leaves its wait, sees
                // it is no longer the manager's worker and exits, even when a new worker has set
                // threadRunning again. There is no join.
                this.threadRunning = false;
                this.commandThread = null;

                resumeThread();
            }
        } catch (Exception e) {
            Logger.singleton().error("stopThread: " + e.toString());
        }
    }

    /**
     * Gets a singleton class object.
     *
     * @return the singleton class object
     */
    public static IRActionManager getSingleton() {
        if (instance == null) {
            instance = new IRActionManager();
        }

        return instance;
    }

    /**
     * Accepts cmd in only three cases, judged by isStopIR: the queue is empty; it holds one
     * command and cmd is of the opposite kind; or it holds two and cmd is a stop following a
     * non-stop. With three or more queued, or a repeat of the same kind, cmd is dropped and false
     * is returned. For example, a queued press takes a stop but not a second press. The worker is
     * woken either way, and a null cmd returns false without touching the queue.
     */
    public boolean addIRCommand(IRCommand cmd) {
        boolean result = false;
        if (cmd != null) {
            this.queueLock.lock();
            try {
                int size = this.commandQueue.size();
                boolean flipsLastStop = (size == 1 ? cmd.isStopIR() != this.commandQueue.get(size-1).isStopIR() : false);
                boolean stopAfterPress = (size == 2 ? cmd.isStopIR() && !this.commandQueue.get(size-1).isStopIR() : false);
                boolean queueEmpty = size == 0;
                if (flipsLastStop || stopAfterPress || queueEmpty) {
                    this.commandQueue.add(cmd);
                    Logger.singleton().debug("Add Ir Command: " + cmd.KeyId);
                    result = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                this.queueLock.unlock();
                resumeThread();
            }
        }
        return result;
    }

    /**
     * Appends every command in order, without the filtering of addIRCommand, and wakes the worker
     * once after the lock is released.
     */
    public boolean addIRCommandList(List<IRCommand> cmds) {
        boolean result = false;
        if (cmds != null) {
            this.queueLock.lock();
            try {
                for (IRCommand cmd : cmds) {
                    this.commandQueue.add(cmd);
                    Logger.singleton().debug("Add Ir Command: " + cmd.KeyId);
                }
                result = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                this.queueLock.unlock();
            }
            resumeThread();
        }
        return result;
    }

    /**
     * Clearing instance means a later getSingleton builds a fresh manager instead of returning
     * this stopped one.
     */
    public void close() {
        stopManager();

        instance = null;
        Logger.singleton().debug("--- Close IR Action Manager!");
    }

    public void startManager() {
        startThread();
    }

    public void stopManager() {
        stopThread();
    }


    /**
     * Loops while it is still the manager's current worker. Each pass waits if paused, checks
     * again that it is still current, runs at most one command, then sleeps 5 ms.
     */
    private class CommandThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (threadRunning && commandThread == this) {
                    Logger.singleton().debug("======== CommandThread:");
                    if (paused) {
                        try {
                            synchronized (resumeCondition) {
                                // Checked again inside the monitor because resumeThread may have
                                // cleared the flag after the outer check.
                                if (paused)
                                    resumeCondition.wait();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Logger.singleton().error(e);
                        }
                        Logger.singleton().debug("======== CommandThread: resumed");
                    }
                    // After a wake-up from stopThread this check fails and the loop breaks without
                    // polling.
                    if (threadRunning && commandThread == this) {
                        try {
                            // process the command here
                            IRCommand cmd = pollCommand();
                            if (cmd != null) {
                                boolean result = cmd.execute();
                                // The command's delay passes before the next command runs.
                                sleep(cmd.Delay);

                                Logger.singleton().debug("IR execution: " + result);
                            } else {
                                // On an empty queue this sets paused again, unless a command
                                // slipped in under the lock, and the next pass waits.
                                pauseThread();
                            }
                        } catch (Exception e) {
                            // An exception from a command is logged and the loop goes on to the
                            // next command.
                            Logger.singleton().error("IR execution: " + e.toString());
                        }
                    } else {
                        Logger.singleton().debug("======== CommandThread: finished");
                        break;
                    }
                    try {
                        sleep(5);   // sleep for 5 ms between commands
                    }
                    catch (Exception e) {
                        Logger.singleton().error(e.toString());
                    }
                }
            }
            catch (Exception e) {
                Logger.singleton().error(e.toString());
            }
            finally {
                Logger.singleton().error("======== CommandThread: finished exit");
            }
        }
    }
}
