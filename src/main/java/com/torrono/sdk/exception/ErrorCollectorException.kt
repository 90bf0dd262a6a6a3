/*
 * An Exception carrying only a message, with no cause.
 */
package com.torrono.sdk.exception

class ErrorCollectorException(message: String) : Exception(message)
