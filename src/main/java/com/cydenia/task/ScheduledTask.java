package com.cydenia.task;

import java.util.UUID;

/**
 * A task of ScheduledTaskRunner. Schedule type 1 runs once after the delay; any other type repeats every
 * period. Delay and period are in seconds; the id tells the task's schedule apart for cancel.
 */
public interface ScheduledTask extends Runnable {

    int getScheduleType();

    long getDelay();

    long getPeriod();

    UUID getId();
}
