/*
 * PayListener.connect reports the end of its setup through one of these.
 */
package app.pay

interface SkuListener {
    fun onSetupFinished()
    fun onSetupFailed()
}
