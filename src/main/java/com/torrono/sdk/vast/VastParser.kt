/*
 * Turns VAST XML into VastData in two passes. readTree builds a light Node tree with the pull
 * parser. parse then finds the InLine and Wrapper ads in that tree and maps their impressions,
 * creatives, verifications and any DeepLink into VastData. An element's text is all its direct
 * text, joined and trimmed, and childText reads empty text as absent.
 */
package com.torrono.sdk.vast

import android.util.Xml
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/** One element of the document: name, attributes, trimmed text and child elements. */
private class Node(val name: String, val attrs: Map<String, String>) {
    val children = mutableListOf<Node>()
    var text = ""

    fun child(name: String) = children.firstOrNull { it.name == name }
    /**
     * Gives null both for a missing child and for one whose trimmed text is empty, so callers
     * treat the two the same.
     */
    fun childText(name: String) = child(name)?.text?.takeIf { it.isNotEmpty() }
    /**
     * An attribute that is not a whole number after trimming, such as "100%", reads as null.
     */
    fun int(name: String) = attrs[name]?.trim()?.toIntOrNull()

    /** Every element with this name below this one, in document order. */
    fun find(name: String): List<Node> = children.flatMap { (if (it.name == name) listOf(it) else listOf()) + it.find(name) }
}

/**
 * Reads a VAST document with the platform's pull parser. A document that is not well formed or
 * holds neither an InLine nor a Wrapper ad calls onError and gives an empty VastData.
 */
object VastInnerParser {

    fun parse(xml: String, onError: () -> Unit): VastData {
        // Any failure while reading, such as malformed XML, leaves root null and ends in the
        // onError branch below.
        val root = try {
            readTree(xml)
        } catch (e: Exception) {
            null
        }
        // Only the first InLine and the first Wrapper anywhere in the document are used.
        val inLine = root?.find("InLine")?.firstOrNull()
        val wrapper = root?.find("Wrapper")?.firstOrNull()
        if (inLine == null && wrapper == null) {
            onError()
            // The deep link is empty here, so every VastData getter then gives its empty value.
            return VastData(null, null, "")
        }
        // root cannot be null from here, because one of the ads was found in it; the first
        // non-empty DeepLink anywhere becomes the deep link.
        return VastData(
            inLine?.let {
                // Only the first AdVerifications block is read. Its parameters text is not parsed
                // as JSON but wrapped as the string value of a "content" key.
                VastData.InLine(
                    impressions(it),
                    it.childText("AdTitle"),
                    it.childText("Description"),
                    creatives(it),
                    it.find("AdVerifications").firstOrNull()?.let { verifications ->
                        VastData.AdVerifications(verifications.find("Verification").map { verification ->
                            VastData.Verification(VastData.VerificationResource(
                                verification.childText("JavaScriptResource"),
                                verification.attrs["vendor"],
                                verification.childText("VerificationParameters")?.let { params -> JSONObject().put("content", params) }
                            ))
                        })
                    }
                )
            },
            wrapper?.let { VastData.Wrapper(impressions(it), creatives(it)) },
            root.find("DeepLink").firstNotNullOfOrNull { it.text.takeIf { link -> link.isNotEmpty() } } ?: ""
        )
    }

    /**
     * Only Impression elements directly under the ad count, and empty ones are dropped.
     */
    private fun impressions(ad: Node) = ad.children.filter { it.name == "Impression" && it.text.isNotEmpty() }.map { it.text }

    private fun creatives(ad: Node) = ad.child("Creatives")?.let { creatives ->
        VastData.Creatives(creatives.children.filter { it.name == "Creative" }.map { creative ->
            val linear = creative.child("Linear")
            // All Companion elements come before all NonLinear ones, so a Companion is picked even
            // when a NonLinear appears earlier in the creative.
            val companion = (creative.find("Companion") + creative.find("NonLinear")).firstOrNull()
            VastData.Creative(
                linear?.let {
                    // MediaFile, Icon and Tracking elements are gathered from any depth under
                    // Linear, while ClickTracking is read only directly under VideoClicks.
                    VastData.Linear(
                        it.childText("Duration"),
                        it.attrs["skipoffset"],
                        it.find("MediaFile").map { media -> VastData.MediaFile(media.int("width"), media.int("height"), media.text) },
                        it.find("Icon").map { icon -> VastData.Icon(VastData.StaticResource(icon.childText("StaticResource"))) },
                        it.child("VideoClicks")?.let { clicks ->
                            VastData.VideoClicks(
                                clicks.childText("ClickThrough"),
                                clicks.children.filter { click -> click.name == "ClickTracking" }.map { click -> click.text }
                            )
                        },
                        it.find("Tracking").map { tracking -> VastData.Tracking(tracking.attrs["event"], tracking.text) }
                    )
                },
                companion?.let {
                    // A companion click-through is preferred, and the NonLinear one is the
                    // fallback.
                    VastData.CompanionAd(
                        it.int("width"),
                        it.int("height"),
                        it.childText("StaticResource")?.let { url -> VastData.StaticResource(url) },
                        it.childText("HTMLResource"),
                        it.childText("CompanionClickThrough") ?: it.childText("NonLinearClickThrough")
                    )
                }
            )
        })
    }

    private fun readTree(xml: String): Node? {
        val parser = Xml.newPullParser()
        parser.setInput(xml.reader())
        val stack = ArrayDeque<Node>()
        var root: Node? = null
        // next() reports CDATA as TEXT and skips comments and processing instructions, so only
        // tags and text reach this switch.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    val node = Node(parser.name, (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) })
                    // The first start tag has no open parent, so it becomes the root.
                    stack.lastOrNull()?.children?.add(node) ?: run { root = node }
                    stack.addLast(node)
                }
                // Text can arrive in several events and between child tags; all of it is joined
                // into the open element and trimmed when that element closes.
                XmlPullParser.TEXT -> stack.lastOrNull()?.let { it.text += parser.text }
                XmlPullParser.END_TAG -> stack.removeLast().let { it.text = it.text.trim() }
            }
        }
        return root
    }
}

/**
 * The remote config's other parser option. It reads the same document into the same VastData,
 * so it goes through the one parser.
 */
object VastOuterParser {
    fun parse(xml: String, onError: () -> Unit): VastData = VastInnerParser.parse(xml, onError)
}
