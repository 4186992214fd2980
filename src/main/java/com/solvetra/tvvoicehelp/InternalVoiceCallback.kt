/*
 * Bridges the voice service's binder callbacks to the app's VoiceConnectCallback, which the client
 * holds. Event types 2 and 4 become synchronous. The binder thread claims a per-skill monitor in
 * the client's mLockMap, posts dispatchEvent to the main-thread handler, then waits up to ten
 * seconds. During that wait, intentFeedback stores an answer in mCommandResult and notifies the
 * monitor. All other events and PCM data go straight to the app on the calling thread.
 */
package com.solvetra.tvvoicehelp

import android.os.Bundle
import com.solvetra.tvvoicehelp.services.IVoiceConnectCallback
import org.json.JSONObject

class InternalVoiceCallback(private val client: VoiceConnectClient) : IVoiceConnectCallback.Stub() {
    override fun heartBeat(key: Bundle?): Bundle? {
        // The heartbeat answers with an empty Bundle while the client holds a service binder, and
        // with null otherwise.
        return if (client.isConnected()) Bundle() else null
    }

    override fun onEvent(eventType: Int, params: String?, packageName: String?, className: String?
    ): String? {
        return when (eventType) {
            2, 4 -> {
                try {
                    // For type 2, the wait is keyed by the skillName field of the JSON params.
                    // Type 4 always uses the fixed key "SceneQuery".
                    val skillName = if (eventType == 2) {
                        JSONObject(params).optString("skillName")
                    } else {
                        "SceneQuery"
                    }
                    val lock = Object()
                    // Only one waiter per key is allowed. A second event for a key that already
                    // has a waiter gets null at once and is not queued.
                    val acquired = synchronized(client.mLockMap) {
                        if (client.mLockMap.containsKey(skillName)) {
                            false
                        } else {
                            client.mLockMap[skillName] = lock
                            true
                        }
                    }
                    if (acquired) {
                        val data: String?
                        synchronized(lock) {
                            // The post and the wait happen inside the monitor. intentFeedback must
                            // take this same monitor to notify, so it cannot slip in before wait
                            // releases it.
                            client.mHandler.post {
                                dispatchEvent(client, skillName, params, packageName, className)
                            }
                            try {
                                // 最大阻塞10s等待回调
                                lock.wait(10000)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            // The key is removed before the result is read, so a later event can
                            // claim a fresh monitor. The result is taken with remove, so each
                            // answer is returned once. For example, an answer at 3 s is returned;
                            // if no answer arrives within 10 s, remove yields null.
                            synchronized(client.mLockMap) { client.mLockMap.remove(skillName) }
                            data = client.mCommandResult.remove(skillName)
                        }
                        data
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            else -> client.mVoiceConnectCallback!!.onEvent(
                    eventType,
                    params,
                    packageName,
                    className
            )
        }
    }

    override fun onPCMData(key: String?, data: ByteArray?, len: Int, status: Int) {
        client.mVoiceConnectCallback!!.onPcmData(key, data, len, status)
    }

    companion object {
        /**
         * The main-thread half of a synchronous event: asks the app, and a non-null result wakes
         * the waiting binder thread through intentFeedback.
         */
        @JvmStatic
        fun dispatchEvent(client: VoiceConnectClient, skillName: String, params: String?, packageName: String?, className: String?) {
            // The app is asked with event type 2 for both waiting cases. A null answer wakes
            // nobody, so the binder thread waits out the full 10 s and returns null.
            val result = client.mVoiceConnectCallback!!.onEvent(2, params, packageName, className)
            if (result != null) {
                client.intentFeedback(skillName, result)
            }
        }
    }
}
