// Stand-in for the UpdateAppUtils library (packages update, model, listener, extension), not served by any registry:
// only the members this app calls.
package listener

/** Called when the user closes the update dialog without updating. */
interface UpdateCancelListener {
    fun cancel()
}
