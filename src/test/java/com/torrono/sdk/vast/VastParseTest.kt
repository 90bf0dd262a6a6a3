/*
 * Checks how an ad's VAST document is turned into fields on FlatAdModel. The XML is set on an
 * AdContent and converted with formAdContent, then parsingVastData is run. A well-formed inline ad
 * must fill the impression, click, landing, title, skip, video, tracking and verification fields.
 * A malformed document must make the parse return false.
 */
package com.torrono.sdk.vast

import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastParseTest {

    /**
     * Each element appears once, so every field check expects exactly one value. The start and
     * complete trackers are kept apart so the test can tell which list each one fills.
     */
    private val vast = """<?xml version="1.0" encoding="UTF-8"?>
        <VAST version="4.0"><Ad id="1"><InLine>
          <AdTitle>Game</AdTitle><Description>Play now</Description>
          <Impression><![CDATA[http://127.0.0.1/imp]]></Impression>
          <AdVerifications><Verification vendor="omid.vendor">
            <JavaScriptResource><![CDATA[http://127.0.0.1/omid.js]]></JavaScriptResource>
            <VerificationParameters><![CDATA[p=1]]></VerificationParameters>
          </Verification></AdVerifications>
          <Creatives><Creative><Linear skipoffset="00:00:05">
            <Duration>00:00:15</Duration>
            <TrackingEvents><Tracking event="start">http://127.0.0.1/start</Tracking>
              <Tracking event="complete">http://127.0.0.1/complete</Tracking></TrackingEvents>
            <VideoClicks><ClickThrough>http://127.0.0.1/landing</ClickThrough>
              <ClickTracking>http://127.0.0.1/click</ClickTracking></VideoClicks>
            <MediaFiles><MediaFile width="1920" height="1080" type="video/mp4">http://127.0.0.1/v.mp4</MediaFile></MediaFiles>
          </Linear></Creative></Creatives>
        </InLine></Ad></VAST>"""

    /**
     * The XML goes in through setVast on an AdContent, and formAdContent builds the model the
     * parse then fills.
     */
    private fun model(xml: String) = FlatAdModel.formAdContent(AdContent().apply { setVast(xml) })

    /** An ad's VAST document fills the links, trackers and video that the ad then uses. */
    @Test
    fun vastDocumentFillsTheAd() {
        val ad = model(vast)
        // parsingVastData is a suspend function, so runBlocking runs it and returns its Boolean
        // result.
        assertTrue(runBlocking { ad.parsingVastData() })
        assertEquals(listOf("http://127.0.0.1/imp"), ad.vastImpressionMonitor)
        assertEquals(listOf("http://127.0.0.1/click"), ad.vastClickMonitor)
        // The ClickThrough address replaces the ad's link, while ClickTracking goes to the click
        // monitor list.
        assertEquals("http://127.0.0.1/landing", ad.link)
        assertEquals("Game", ad.vastTitle)
        // The skip offset is kept as the raw time text, not converted to seconds.
        assertEquals("00:00:05", ad.vastVideoSkipTime)
        assertEquals("http://127.0.0.1/v.mp4", ad.vastVideo.url)
        assertEquals(1920, ad.vastVideo.w)
        // The media file is 1920 by 1080, wider than tall, so the ad counts as landscape.
        assertTrue(ad.vastIsLandscape == true)
        assertEquals(listOf("http://127.0.0.1/start"), ad.vastVideo.imp_trackers)
        assertEquals(listOf("http://127.0.0.1/complete"), ad.vastVideo.impf_trackers)
        assertEquals("http://127.0.0.1/omid.js", ad.omsdk_info?.verify_url)
        assertEquals("p=1", ad.omsdk_info?.verification_parameters)
    }

    @Test
    fun brokenVastFailsTheParse() {
        // Unclosed tags make this document malformed, and the parse reports false instead of
        // filling the model.
        assertFalse(runBlocking { model("<VAST><Ad>").parsingVastData() })
    }
}
