/*
 * Holds one shared client that binds to a fixed voice service component and forwards parameter,
 * ASR text and TTS calls while the binder is present. It keeps a set of event registrations and
 * replays them whenever the binder arrives or onStart runs. It also owns the state
 * InternalVoiceCallback uses to turn asynchronous app answers into blocking replies: mLockMap,
 * mCommandResult and the main-thread mHandler. connect must come first. Until onServiceConnected
 * runs, forwarding calls are skipped and registrations return -1 but are kept for replay.
 */
package com.solvetra.tvvoicehelp

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import com.solvetra.tvvoicehelp.services.IVoiceConnect
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.instrumentation.file.SentryFileReader
import java.io.BufferedReader
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class VoiceConnectClient private constructor() {

    /**
     * This is true between a successful bindService and onServiceConnected. It stops connect from
     * binding twice.
     */
    private var mIsBinding = false
    private var mIsStart = true
    private var mVoiceConnect: IVoiceConnect? = null
    internal var mVoiceConnectCallback: VoiceConnectCallback? = null

    /**
     * Guarded by synchronizing on the map itself. A present key means a binder thread is waiting
     * on that monitor for that skill.
     */
    internal val mLockMap = HashMap<String, Any>()
    /**
     * Written by intentFeedback while holding the waiter's monitor, and removed by the waiter.
     * Each answer is therefore consumed at most once.
     */
    internal val mCommandResult = ConcurrentHashMap<String, String>()
    internal val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Survives reconnects and onStop/onStart. Because this is a HashSet, duplicate collapsing and
     * removal depend on RegisterInfo's equals and hashCode.
     */
    private val mRegisterInfoList = HashSet<RegisterInfo>()
    private val mInternalVoiceCallback =  InternalVoiceCallback(this)

    /**
     * First looks up this pid among the running app processes. Only when none matches does it read
     * /proc/<pid>/cmdline.
     */
    private fun getProcessName(context :Context): String{
        val pid = android.os.Process.myPid()
        val mActivityManager = context
            .getSystemService("activity") as ActivityManager
        val packageList = mActivityManager.runningAppProcesses
        var processName = ""
        for (i in packageList) {
            if (i.pid == pid) {
                processName = i.processName
                break
            }
        }
        if(processName.isEmpty()) {
            try {
                val nameReader = BufferedReader(
                    SentryFileReader(
                        "/proc/$pid/cmdline"
                    )
                )
                val line = nameReader.readLine()
                // 去掉首尾的空白和控制字符
                var st = 0
                var en = line.length - 1
                var startFound = false
                while (st <= en) {
                    val ch: Char = line[if (!startFound) st else en]
                    val isSpace = ch <= ' '
                    if (!startFound) {
                        if (!isSpace) {
                            startFound = true
                        } else {
                            st++
                        }
                    } else {
                        if (!isSpace) {
                            break
                        } else {
                            en--
                        }
                    }
                }
                processName = line.subSequence(st, en + 1).toString()
                nameReader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return processName
    }
    private fun registerEventInternal(info: RegisterInfo): Int {
        // Returns 0 whenever the binder call was made, whatever the service did with it, and -1
        // when not bound.
        return if (mVoiceConnect != null) {
            mVoiceConnect!!.registerEvent(
                info.mEvent,
                info.mParams,
                info.mSkillName,
                info.mAppletName,
                info.mKey
            )
            0
        } else {
            -1
        }
    }

    /**
     * Called after binding and in onStart to re-send every kept registration.
     */
    private fun registerList() {
        for (i in mRegisterInfoList) {
            registerEventInternal(i)
        }
    }

    private fun unregisterEventInternal(info: RegisterInfo): Int {
        return if (mVoiceConnect != null) {
            mVoiceConnect!!.unregisterEvent(
                info.mEvent,
                info.mParams,
                info.mSkillName,
                info.mAppletName,
                info.mKey
            )
            0
        } else {
            -1
        }
    }

    private fun unregisterList() {
        for (i in mRegisterInfoList) {
            unregisterEventInternal(i)
        }
    }

    fun connect(context: Context) {
        // Binds only when neither binding nor bound. When already bound, it just re-installs the
        // internal callback. The process name goes in as the intent type as well as an extra.
        // Extras are ignored by Intent.filterEquals, so only the type makes intents from different
        // processes of one app distinct.
        if (!mIsBinding && mVoiceConnect == null) {
            try {
                val i = Intent()
                i.component = ComponentName(
                    "com.solvetra.tvvoicehelp",
                    "com.solvetra.tvvoicehelp.services.VoiceConnectService"
                )
                i.putExtra("pkg", context.packageName)
                val processName = getProcessName(context)
                i.putExtra("processName", processName)
                i.setType(processName)
                // A false result leaves mIsBinding false, so a later connect can retry.
                mIsBinding = context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {
                SentryLogcatAdapter.d(TAG, "fail to bind,", e)
                mIsBinding = false
            }
        }else if(mVoiceConnect != null) {
            mVoiceConnect?.setVoiceConnectCallback(mInternalVoiceCallback)
        }
    }

    fun disconnect(context: Context) {
        // Unregisters while the binder is still set, then empties the set, so a later connect
        // starts with no registrations.
        unregisterList()
        mRegisterInfoList.clear()
        try {
            context.unbindService(mServiceConnection)
            mVoiceConnect = null
            mIsBinding = false
            mVoiceConnectCallback?.onDisconnect()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    @Throws(RemoteException::class)
    fun getParams(keys: String, packageName: String?, className: String?) {
        if (mVoiceConnect != null) {
            mVoiceConnect!!.getParams(keys, packageName, className)
        }
    }

    // 提供语音输入接口
    @Throws(RemoteException::class)
    fun inputAsrText(text: String, packageName: String?, className: String?) {
        if (mVoiceConnect != null) {
            mVoiceConnect!!.inputAsrText(text, packageName, className)
        }
    }

    // 语音意图反馈接口, 唤醒正在等待该技能结果的回调
    fun intentFeedback(skillName: String, result: String) {
        // Looks up the waiting monitor under mLockMap, then stores the answer and notifies while
        // holding that monitor. If no thread is waiting, for example after the 10 s timeout, the
        // answer is dropped.
        val obj = synchronized(mLockMap) { mLockMap[skillName] }
        if (obj != null) {
            synchronized(obj) {
                mCommandResult[skillName] = result
                try {
                    (obj as Object).notifyAll()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 判断 SDK 是否可用
    @Throws(RemoteException::class)
    fun isAvailable(): Boolean {
        return mVoiceConnect?.isAvailable ?: false
    }

    fun isConnected(): Boolean {
        return mVoiceConnect != null
    }

    fun onStart() {
        // onStop withdraws the registrations from the service but keeps them in the set. onStart
        // re-sends them.
        mIsStart = true
        registerList()
    }

    fun onStop() {
        mIsStart = false
        unregisterList()
    }

    @Throws(RemoteException::class)
    fun playTts(text: String, packageName: String?, className: String?) {
        if (mVoiceConnect != null) {
            mVoiceConnect!!.tts(text, packageName, className)
        }
    }

    fun registerEvent(
        event: Int, params: String?,
        skillName: String?,
        appletName: String?,
        key: String?
    ): Int {
        val info = RegisterInfo()
        info.mEvent = event
        info.mParams = params
        info.mSkillName = skillName
        info.mAppletName = appletName
        info.mKey = key
        // The registration is kept even when not bound (return -1), so it is sent once the binder
        // arrives.
        mRegisterInfoList.add(info)
        return registerEventInternal(info)
    }

    @Throws(RemoteException::class)
    fun setParams(keys: String, values: String?, packageName: String?) {
        if (mVoiceConnect != null) {
            mVoiceConnect!!.setParams(keys, values, packageName)
        }
    }

    fun setVoiceConnectCallback(callback: VoiceConnectCallback?) {
        mVoiceConnectCallback = callback
    }

    fun unregisterEvent(
        event: Int, params: String?,
        skillName: String?,
        appletName: String?,
        key: String?
    ): Int {
        val info = RegisterInfo()
        info.mEvent = event
        info.mParams = params
        info.mSkillName = skillName
        info.mAppletName = appletName
        info.mKey = key
        // Builds a fresh RegisterInfo from the same fields. It matches the stored entry only if
        // RegisterInfo's equality compares these fields.
        mRegisterInfoList.remove(info)
        return unregisterEventInternal(info)
    }

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            Log.d(TAG, "onServiceConnected:$name")
            mIsBinding = false
            // The internal callback is installed before onConnected and the replay, so events
            // caused by the replayed registrations can reach it.
            mVoiceConnect = IVoiceConnect.Stub.asInterface(binder)
            mVoiceConnect?.setVoiceConnectCallback(mInternalVoiceCallback)
            if (mVoiceConnectCallback != null) mVoiceConnectCallback?.onConnected()
            registerList()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "onServiceDisconnected:$name")
            // The registration set and the binding stay as they are. The system can then call
            // onServiceConnected again after a restart, which replays the set.
            mVoiceConnect = null
            if (mVoiceConnectCallback != null) mVoiceConnectCallback?.onDisconnect()
        }
    }

    interface VoiceConnectCallback {
        /**
         * 语音意图回调接口，该接口是阻塞同步调用，执行时间必须控制在10s内，否则返回结果会无效
         *
         * @param eventType  事件类型
         * @param params     参数，JSON 格式
         * @param skillName  技能名字
         * @param appletName 小程序名字
         * @return 结果字符串，没有结果时返回 null
         */
        fun onEvent(
            eventType: Int, params: String?,
            skillName: String?, appletName: String?
        ): String?

        /**
         * 监听录音数据回调接口
         *
         * @param audioName  录音文件信息
         * @param audioData  录音数据
         * @param audioLen   录音长度
         * @param audioState 录音状态
         */
        fun onPcmData(audioName: String?, audioData: ByteArray?, audioLen: Int, audioState: Int) {}
        fun onConnected()
        fun onDisconnect()
    }

    companion object {
        private const val TAG = "VoiceConnectClient"

        /**
         * The single shared client, created when the companion object loads.
         */
        val INSTANCE= VoiceConnectClient()
    }
}
