/*
 * Names of start-up tasks; TASK_ALIVE is the one named here.
 */
package com.torrono.sdk.startup

object ConfigTasks {
    const val TASK_ALIVE = "alive"
}
