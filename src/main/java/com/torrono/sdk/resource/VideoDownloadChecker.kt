/*
 * A resource entry whose type is always fixed to VIDEO.
 */
package com.torrono.sdk.resource

class VideoDownloadChecker(url: String?) : AdResourceEntry(url, AdResourceType.VIDEO)
