/*
 * Wraps AppViewModel.openDoubleOrNothing as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenDoubleOrNothingRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openDoubleOrNothing()
    }
}
