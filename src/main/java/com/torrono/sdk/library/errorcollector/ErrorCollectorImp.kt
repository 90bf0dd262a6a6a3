/*
 * Stores reported errors through a repository backed by a Room database, and launches an
 * UploadRunner over that same repository. init must run first: it builds the database, API,
 * repository and runner, which every later call shares through lateinit fields. Calling any other
 * method before init throws UninitializedPropertyAccessException. Each reporting method passes its
 * throwable or message to repository.insertItem.
 */
package com.torrono.sdk.library.errorcollector

import android.content.Context

import androidx.annotation.Keep
import androidx.room.Room

import com.torrono.sdk.coroutine.CoroutineLauncher
import com.torrono.sdk.library.errorcollector.source.ErrorCollectorRepository
import com.torrono.sdk.library.errorcollector.source.local.db.ErrorCollectorDatabase
import com.torrono.sdk.library.errorcollector.source.remote.ErrorCollectorApi
import com.torrono.sdk.repository.ErrorCollectorRepositoryImpl
import com.torrono.sdk.api.ApiProvider
import com.torrono.sdk.api.ErrorReporter
import com.torrono.sdk.upload.UploadConfig
import com.torrono.sdk.upload.UploadRunner
import com.torrono.sdk.upload.UploadTask
import com.torrono.sdk.exception.ErrorCollectorException
import com.torrono.sdk.exception.WarningThrowable

@Keep
class ErrorCollectorImp : ErrorReporter {
    lateinit var uploadRunner: UploadRunner
    lateinit var database: ErrorCollectorDatabase
    lateinit var repository: ErrorCollectorRepository
    override fun init(
        context: Context?,
        appId: String,
        baseUrl: String?,
        dbName: String?,
        apiProvider: ApiProvider?
    ) {
        // Requires a non-null context and apiProvider and a non-empty baseUrl. appId is not
        // checked, and a null dbName falls back to "error_collector.db".
        if (context == null || baseUrl.isNullOrEmpty() || apiProvider == null) {
            throw ErrorCollectorException("ErrorCollectorImp init is fail")
        }
        val name = dbName ?: "error_collector.db"
        // fallbackToDestructiveMigration makes a schema version change drop the stored error rows
        // instead of failing. applicationContext keeps the database from holding an Activity.
        database = Room.databaseBuilder(
            context.applicationContext,
            ErrorCollectorDatabase::class.java,
            name
        ).fallbackToDestructiveMigration().build()
        // A single UploadConfig instance goes to both the repository and the runner, so both use
        // the same settings.
        val uploadConfig = UploadConfig()
        val api = apiProvider.retrofit(
            baseUrl,
            ErrorCollectorApi::class.java
        )
        repository = ErrorCollectorRepositoryImpl(
            appId,
            api,
            database.getErrorDao(),
            uploadConfig,
            apiProvider
        )
        uploadRunner = UploadRunner(uploadConfig, repository)
        // The runner is launched only after the repository exists, because the runner is built
        // from it.
        CoroutineLauncher.launch(uploadRunner, null, UploadTask(null))
    }

    suspend fun assert_(throwable: Throwable) {
        repository.insertItem(throwable)
    }

    /**
     * The database closes before the repository is torn down, so any DAO access during
     * repository.destroy would reach a closed database.
     */
    suspend fun destroy() {
        database.close()
        repository.destroy()
    }

    suspend fun error(throwable: Throwable) {
        repository.insertItem(throwable)
    }

    /**
     * Among the error overloads, only this one overrides ErrorReporter. It passes code, extra,
     * type and params to the repository unchanged.
     */
    override suspend fun error(
        msg: String,
        throwable: Throwable,
        code: String,
        extra: String,
        type: Int,
        params: Map<String, String>
    ) {
        repository.insertItem(code, throwable, msg, extra, type, params)
    }

    suspend fun uploadDataTask() {
        // only verifies that init() has run
        uploadRunner
    }

    /**
     * Wraps the message in a WarningThrowable, so warnings are stored through the same throwable
     * insert path as errors.
     */
    suspend fun warn(msg: String) {
        repository.insertItem(WarningThrowable(msg))
    }
}
