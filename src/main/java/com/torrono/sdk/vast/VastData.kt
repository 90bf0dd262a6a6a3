/*
 * Holds a parsed VAST ad as plain nested values and answers what the ad views ask of it. Every
 * lookup walks creatives(), where inline creatives come before wrapper ones, so an inline value
 * wins over a wrapper value. Each getter takes the first creative that has the field and gives an
 * empty string or zero when none has it. VastInnerParser fills in the nested classes.
 */
package com.torrono.sdk.vast

import org.json.JSONObject

/**
 * The parts of a VAST document the SDK reads: the inline ad or the wrapper around it.
 */
class VastData(val inLine: InLine?, val wrapper: Wrapper?, private val deepLinkUrl: String) {

    class InLine(
        val impressions: List<String>,
        val adTitle: String?,
        val description: String?,
        val creatives: Creatives?,
        val adVerifications: AdVerifications?,
    )

    class Wrapper(val impressions: List<String>, val creatives: Creatives?)

    class Creatives(val items: List<Creative>)

    class Creative(val linear: Linear?, val companion: CompanionAd?)

    class Linear(
        val duration: String?,
        val skipOffset: String?,
        val mediaFiles: List<MediaFile>,
        val icons: List<Icon>,
        val videoClicks: VideoClicks?,
        val trackingEvents: List<Tracking>,
    )

    class MediaFile(val width: Int?, val height: Int?, val url: String?)

    class Icon(val staticResource: StaticResource?)

    class StaticResource(val url: String?)

    class VideoClicks(val clickThrough: String?, val clickTracking: List<String>)

    /**
     * event stays null when the attribute is missing, and such an entry matches no trackingUrls
     * call, whose match is exact and case-sensitive.
     */
    class Tracking(val event: String?, val url: String)

    /** A companion or non-linear (image or html) creative. */
    class CompanionAd(
        val width: Int?,
        val height: Int?,
        val staticResource: StaticResource?,
        val htmlResource: String?,
        val clickThrough: String?,
    )

    class AdVerifications(val verifications: List<Verification>)

    class Verification(val resource: VerificationResource?)

    class VerificationResource(val scriptUrl: String?, val vendor: String?, val parameters: JSONObject?)

    /** The creatives of the inline ad, then those of the wrapper. */
    fun creatives(): List<Creative> = inLine?.creatives?.items.orEmpty() + wrapper?.creatives?.items.orEmpty()

    /**
     * Within each creative the linear click-through is tried before the companion's, so a first
     * creative with only a companion link beats a second creative with a linear link.
     */
    fun clickThrough(): String = creatives().firstNotNullOfOrNull { creative ->
        creative.linear?.videoClicks?.clickThrough ?: creative.companion?.clickThrough
    } ?: ""

    fun deepLink(): String = deepLinkUrl

    fun imageUrl(): String = creatives().firstNotNullOfOrNull { it.companion?.staticResource?.url } ?: ""

    /**
     * Width and height are looked up separately, so they can come from a different companion than
     * imageUrl: a first companion with no width and a second with width 300 give 300.
     */
    fun imageWidth(): Int = creatives().firstNotNullOfOrNull { it.companion?.width } ?: 0

    fun imageHeight(): Int = creatives().firstNotNullOfOrNull { it.companion?.height } ?: 0

    fun jsCode(): String = creatives().firstNotNullOfOrNull { it.companion?.htmlResource } ?: ""

    /** The tracking links of one linear event, such as "start" or "complete", across all creatives. */
    fun trackingUrls(event: String): List<String> = creatives().flatMap { creative ->
        creative.linear?.trackingEvents.orEmpty().filter { it.event == event }.map { it.url }
    }
}
