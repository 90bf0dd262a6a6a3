/*
 * Resolves every host name through the system resolver, unchanged.
 */
package com.torrono.sdk.dns

import java.net.InetAddress
import okhttp3.Dns

class FlatDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
