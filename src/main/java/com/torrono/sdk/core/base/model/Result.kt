/*
 * Models an outcome as Success holding data, Failure holding an exception and optional code, or
 * Empty, and chains work through map and flatMap. Success runs the given function and turns any
 * thrown Exception into a Failure. Failure and Empty return a result without calling it, so a
 * chain stops at the first non-success. Callers read the outcome with get, getOrElse, orElse,
 * exception and code, which give null or the fallback for the other cases.
 */
package com.torrono.sdk.core.base.model

import java.io.Serializable

sealed class Result<out A> : Serializable {
    companion object {
        /**
         * A null argument gives a Failure wrapping a bare RuntimeException, so Result(null) fails
         * while Result(5) is a Success holding 5.
         */
        operator fun <A> invoke(a: A? = null): Result<A> = if (a == null) Failure(RuntimeException()) else Success(a)
        fun <A> failure(message: String): Result<A> = Failure(IllegalStateException(message))
        /**
         * Wraps the cause in an IllegalStateException and keeps the code; the RuntimeException
         * overload stores its argument as is, with no code.
         */
        fun <A> failure(throwable: Throwable, code: Int? = null): Result<A> = Failure(IllegalStateException(throwable), code)
        fun <A> failure(exception: Exception, code: Int? = null): Result<A> = Failure(IllegalStateException(exception), code)
        fun <A> failure(exception: RuntimeException): Result<A> = Failure(exception)

        operator fun <A> invoke(): Result<A> = Empty
    }

    object Empty : Result<Nothing>() {
        override fun <B> map(f: (Nothing) -> B): Result<B> = this
        override fun <B> flatMap(f: (Nothing) -> Result<B>): Result<B> = this
    }

    class Success<out A>(internal val data: A) : Result<A>() {
        override fun <B> map(f: (A) -> B): Result<B> = try {
            Success(f(data))
        } catch (re: RuntimeException) {
            Failure(re)
        } catch (e: Exception) {
            Failure(RuntimeException(e))
        }

        override fun <B> flatMap(f: (A) -> Result<B>): Result<B> = try {
            f(data)
        } catch (re: RuntimeException) {
            Failure(re)
        } catch (e: Exception) {
            Failure(RuntimeException(e))
        }
    }

    class Failure(val exception: Exception, val code: Int? = null) : Result<Nothing>() {
        /**
         * Builds a new Failure with the same exception and code; f is never called.
         */
        override fun <B> map(f: (Nothing) -> B): Result<B> = Failure(exception, code)
        override fun <B> flatMap(f: (Nothing) -> Result<B>): Result<B> = Failure(exception, code)
    }

    abstract fun <B> map(f: (A) -> B): Result<B>
    abstract fun <B> flatMap(f: (A) -> Result<B>): Result<B>
    /**
     * JvmName keeps these property getters from clashing on the JVM with the isSuccess() and
     * isFailure() functions below.
     */
    @get:JvmName("isSuccessValue")
    val isSuccess get() = this is Success<A>
    @get:JvmName("isFailureValue")
    val isFailure get() = this is Failure
    fun isSuccess() = this is Success<A>
    fun isFailure() = this is Failure
    fun get(): A? = when (this) {
        is Result.Success -> data
        else -> null
    }

    fun getOrElse(defaultValue: () -> @UnsafeVariance A): A = when (this) {
        is Result.Success -> data
        else -> defaultValue()
    }

    fun orElse(defaultValue: () -> Result<@UnsafeVariance A>): Result<A> = when (this) {
        is Result.Success -> this
        else -> try {
            // An exception thrown by the fallback becomes a Failure instead of escaping.
            defaultValue()
        } catch (re: RuntimeException) {
            failure(re)
        } catch (e: Exception) {
            failure(RuntimeException(e))
        }
    }

    fun exception() = when (this) {
        is Result.Failure -> exception
        else -> null
    }

    fun code() = when (this) {
        is Result.Failure -> code
        else -> null
    }
}
