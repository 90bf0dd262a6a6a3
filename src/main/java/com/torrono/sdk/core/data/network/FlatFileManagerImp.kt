/*
 * Exposes FileManagerApi by passing each call to DataModule.fileManager, supplying
 * CoreModule.context where a Context is needed.
 */
package com.torrono.sdk.core.data.network

import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.api.FileManagerApi
import java.io.File

class FlatFileManagerImp : FileManagerApi {

    override fun exists(file: File): Boolean {
        return DataModule.fileManager.exists(file)
    }

    override fun getApkFileDir(): File? {
        return DataModule.fileManager.getApkFileDir(CoreModule.context)
    }

}
