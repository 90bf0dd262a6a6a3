/*
 * Builds the config fetch request from ConfigManager settings, sending the common parameters plus
 * section_utimes, with caching turned off; parseData takes the response's "data" string and passes
 * it through decodeData.
 */
package app.config

import app.network.callback.ListenerCallback
import app.network.core.listener.ResponseListener
import app.network.core.option.RequestOptions
import app.network.request.ApiRequest
import app.support.core.tools.prefs.PreferenceUtil

class SectionRequest private constructor(options: RequestOptions<String>) : ApiRequest<String>(options) {

    companion object {
        fun build(sectionUpdateTime: String, listener: ResponseListener<String>): SectionRequest {
            val options = RequestOptions<String>()
            // Fails with an AssertionError when settings are null, so the !! reads below only run
            // once settings exist.
            ConfigUtils.checkCondition(ConfigManager.getSettings(), "please call init method first")
            options.host = ConfigManager.getSettings()!!.host
            options.url = ConfigManager.getSettings()!!.url
            options.method = 2
            options.callback = ListenerCallback(2, listener)
            options.shouldCache = false
            val params = ApiRequest.getCommonParams()
            params["section_utimes"] = sectionUpdateTime
            options.params = params
            options.headers = PreferenceUtil.headers()
            return SectionRequest(options)
        }
    }

    override fun parseData(data: String): String {
        // The body must be a JSON object whose data member is a string; otherwise parsing throws.
        val json = jsonParser.parse(data)
        val dataElement = json.asJsonObject.get("data")
        return decodeData(dataElement.asString)
    }
}
