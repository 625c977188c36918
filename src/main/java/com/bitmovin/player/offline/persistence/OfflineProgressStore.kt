/*
 * Keeps three values in memory, each mirrored to its own file: the download manager state, a
 * completed-task counter and a completed-task weight total. All three are loaded from storage at
 * construction. Each mutator changes the in-memory value first and then writes it back. If the
 * write throws IOException, the error is only logged or printed, so the in-memory value can run
 * ahead of the file. The counter and weight updates hold the instance monitor, while updateState
 * and reset do not.
 */
package com.bitmovin.player.offline.persistence

import android.util.Log
import com.bitmovin.player.offline.storage.CounterStorage
import com.bitmovin.player.offline.storage.DownloadManagerState
import com.bitmovin.player.offline.storage.OfflineStateStorage
import java.io.File
import java.io.IOException

internal class OfflineProgressStore(completedTasksFile: File, completedTaskWeightFile: File, offlineStateFile: File) {

    private val stateStorage = OfflineStateStorage(offlineStateFile)
    private val completedTasksStorage = CounterStorage(completedTasksFile)
    private val weightStorage = CounterStorage(completedTaskWeightFile)
    private var state = stateStorage.read()
    private var completedTaskCount = completedTasksStorage.read()
    private var completedTaskWeight = weightStorage.read()

    val currentState: DownloadManagerState
        get() = state

    val taskWeight: Int
        get() = completedTaskWeight

    val taskCount: Int
        get() = completedTaskCount

    fun incrementCompletedTaskCount() {
        synchronized(this) {
            completedTaskCount++
            saveCompletedTasks()
        }
    }

    fun reset() {
        stateStorage.reset()
        completedTasksStorage.reset()
        weightStorage.reset()

        // Re-reading after the reset makes the fields match whatever the cleared storages yield,
        // rather than assuming zero or a default state.
        state = stateStorage.read()
        completedTaskCount = completedTasksStorage.read()
        completedTaskWeight = weightStorage.read()
    }

    fun updateState(newState: DownloadManagerState) {
        // The field is assigned before the write, so currentState returns the new state even when
        // persisting it fails.
        state = newState
        try {
            stateStorage.write(state)
        } catch (e: IOException) {
            Log.d("Bitmovin", "Could not store download manager state")
            e.printStackTrace()
        }
    }

    fun addTaskWeight(weight: Int) {
        synchronized(this) {
            // For example, a total of 10 plus a weight of 3 becomes 13 in memory and 13 is then
            // written. Because both steps hold the lock, concurrent additions cannot overwrite
            // each other.
            completedTaskWeight += weight
            saveTaskWeight()
        }
    }

    private fun saveCompletedTasks() {
        try {
            completedTasksStorage.write(completedTaskCount)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun saveTaskWeight() {
        try {
            weightStorage.write(completedTaskWeight)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
