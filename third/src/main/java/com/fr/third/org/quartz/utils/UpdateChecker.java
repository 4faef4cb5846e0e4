package com.fr.third.org.quartz.utils;

import java.util.TimerTask;

/**
 * Stands for Quartz 1.8.6's UpdateChecker, which asks its vendor's web site for new versions: this one asks nothing,
 * so the relocated scheduler never calls out to the network.
 */
public class UpdateChecker extends TimerTask {

    /**
     * Returns immediately, so scheduling this task on a Timer has no effect.
     */
    public void run() {
    }
}
