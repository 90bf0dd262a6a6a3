/*
 * launchTask and async just call launch, so each block runs on CoroutineLauncher's scope; the
 * QueueRunner form passes the runner and block to CoroutineLauncher.launch.
 */
package com.torrono.sdk.coroutine

import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.util.QueueRunner
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fire-and-forget launchers on the SDK's scope.
 */
fun launch(block: suspend () -> Unit): Job = CoroutineLauncher.scope().launch { block() }

fun launchTask(block: suspend () -> Unit): Job = launch(block)

fun <B> QueueRunner<B>.launchTask(block: B): Job = CoroutineLauncher.launch(this, runnerBlock = block)

fun async(block: suspend () -> Unit): Job = launch(block)
