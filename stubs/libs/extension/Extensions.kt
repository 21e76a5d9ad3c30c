// Stand-in for the UpdateAppUtils library (packages update, model, listener, extension), not served by any registry:
// only the members this app calls.
package extension

/** Log tag of the update library. */
const val TAG = "UpdateAppUtils"
