/*
 * Holds one A/B test configuration and looks up experiment options by experiment id.
 * parseABTestConf stores the configuration in abTestData and may be called again to replace it.
 * Until it has stored a non-null value, every lookup returns a failure. getABTestResult returns
 * the first option of the first enabled experiment whose id matches. The three fixed-id getters
 * pass a successful, non-null option through and otherwise return Result.invoke().
 */
package com.torrono.sdk.core.data.common.abtest

import androidx.annotation.Keep
import com.torrono.sdk.util.orDefault
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.ConfigModel

@Keep
class FlatBucketsTest {
    /**
     * Shared state for every lookup; it stays null until parseABTestConf runs, and a null there
     * clears it again.
     */
    @JvmField
    var abTestData:ConfigModel.ABTest? = null


    /**
     * 获取指定实验结果
     *
     * 返回 experiment_id 匹配且已启用的实验中的第一个 option
     */
    fun getABTestResult(
        experimentId:String?,
    ): Result<ConfigModel.ABTest.ABTestConfig.Option>{
        // Reading the field once lets the null check and the loop use the same object.
        val data = abTestData
        if (data == null || experimentId == null) {
            return Result.failure("abTestData or experimentId is null")
        }
        val experImentsList = data.conf ?: return Result.failure("not find")
        for (config in experImentsList){
            // Only the configured id is trimmed, so " x " in the config matches "x", but a padded
            // experimentId never matches. A missing enable flag counts as disabled.
            if (config.experiment_id?.trim() == experimentId
                && config.enable.orDefault(false)) {
                // The loop returns on its first element. An empty or null options list falls
                // through to the next matching config.
                for (option in config.options ?: emptyList()){
                    return Result(option)
                }
            }
        }
        return Result.failure("not find")
    }


    /**
     * 获取 AB
     */
    fun getGlideAndGifDrawableOption():Result<ConfigModel.ABTest.ABTestConfig.Option>{
        val abTestResult = getABTestResult("3b851fcc-8a11-4b2a-aedd-9381bda678c0")
        // Any failure or null option is replaced by Result.invoke(), so the "not find" message is
        // not passed on to callers.
        if (abTestResult.isSuccess &&  abTestResult.get() != null){
            return abTestResult
        }
        return Result.invoke()
    }

    fun getVastParserOption():Result<ConfigModel.ABTest.ABTestConfig.Option> {
        val abTestResult = getABTestResult("a96186c1-e5df-c18e-4024-fc02774e9624")
        if (abTestResult.isSuccess &&  abTestResult.get() != null){
            return abTestResult
        }
        return Result.invoke()
    }

    fun getHost2Ip(): Result<ConfigModel.ABTest.ABTestConfig.Option> {
        val abTestResult = getABTestResult("e991d129-8948-46b2-732b-f872dc43d9ba")
        if (abTestResult.isSuccess &&  abTestResult.get() != null){
            return abTestResult
        }
        return Result.invoke()
    }

    /**
     * The data is logged as JSON through DataModule.flatJsonConverter before it replaces the
     * current configuration.
     */
    fun parseABTestConf(data: ConfigModel.ABTest?) {
        if (data != null) {
            FLog.buckets("Obtained ABTest experiment configuration：data = ${DataModule.flatJsonConverter.toJson(data)}")
        } else {
            FLog.buckets("The obtained ABTest experiment configuration is empty")
        }
        abTestData = data
        FLog.line("the cloud control loacl data: config_local_assignment abTestData: ${abTestData}", "local_assignment", FLog.Level.INFO)
    }
}
