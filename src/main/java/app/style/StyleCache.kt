/*
 * One shared string, empty until set, used for every EditText alike.
 */
package app.style

/** The text an EditText held before the ball styled it, to put back on the next pass. */
object StyleCache {
    var text = ""
}
