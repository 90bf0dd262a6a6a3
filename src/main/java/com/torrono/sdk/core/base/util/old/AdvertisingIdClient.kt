/*
 * Reads the device advertising ID by binding to a system service and calling it through raw binder
 * transactions. getAdvertisingIdInfo binds a new AdvertisingServiceConnection and blocks in
 * takeBinder until onServiceConnected passes the binder through a one-slot queue. It then runs two
 * transactions and unbinds. getAdvertisingId wraps it and returns an empty string on failure.
 */
package com.torrono.sdk.core.base.util.old

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import androidx.annotation.Keep
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

@Keep
object AdvertisingIdClient {

    /**
     * Any exception from the lookup, including the main-thread check, is printed and swallowed, so
     * callers never see an exception from this method.
     */
    fun getAdvertisingId(context: Context): String? {
        try {
            getAdvertisingIdInfo(context)?.let {
                return it.id
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getAdvertisingIdInfo(context: Context): AdvertisingIdInfo {
        // takeBinder waits for onServiceConnected, which is delivered on the main thread, so
        // waiting on the main thread would never return; this throws IllegalStateException
        // instead.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot be called from the main thread" }
        val pm: PackageManager = context.getPackageManager()
        try {
            // Throws PackageManager.NameNotFoundException when this package is not installed, so
            // the method fails before it tries to bind.
            pm.getPackageInfo("com.android.vending", 0)
        } catch (e: Exception) {
            throw e
        }
        var connection = AdvertisingServiceConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw IOException("Google Play connection failed")
        }
        try {
            // Blocks until the connection delivers its binder.
            val binder: IBinder = connection.takeBinder()

            // transaction 1: advertising id
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            var id: String?
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(1, data, reply, 0)
                // Rethrows any exception the remote side wrote into the reply before the payload
                // is read.
                reply.readException()
                id = reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }

            // transaction 2: limit ad tracking flag
            val limitData = Parcel.obtain()
            val limitReply = Parcel.obtain()
            var limitAdTracking: Boolean
            try {
                limitData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                limitData.writeInt(1)
                binder.transact(2, limitData, limitReply, 0)
                limitReply.readException()
                // Any nonzero reply value counts as true.
                limitAdTracking = 0 != limitReply.readInt()
            } finally {
                limitReply.recycle()
                limitData.recycle()
            }
            return AdvertisingIdInfo(id, limitAdTracking)
        } catch (e: Exception) {
            throw e
        } finally {
            // Runs after success and after every failure that follows a successful bind, so no
            // connection is left bound.
            context.unbindService(connection)
        }
    }

    // only the id is kept; the limit-ad-tracking flag is accepted but not stored
    class AdvertisingIdInfo(@JvmField val id: String?, limitAdTrackingEnabled: Boolean)

    class AdvertisingServiceConnection : ServiceConnection {
        /**
         * Capacity one: a single binder is handed from the callback thread to the waiting caller.
         */
        private val binderQueue: LinkedBlockingQueue<IBinder> = LinkedBlockingQueue(1)
        var savedInBinderQueue: Boolean = false

        @Throws(InterruptedException::class)
        fun takeBinder(): IBinder {
            // A second take on the same connection throws IllegalStateException, so each
            // connection serves exactly one lookup.
            check(!savedInBinderQueue)
            savedInBinderQueue = true
            return binderQueue.take()
        }

        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {
            try {
                // If this thread is interrupted while putting, the binder is dropped and
                // takeBinder keeps waiting.
                binderQueue.put(service)
            } catch (e: InterruptedException) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }
}
