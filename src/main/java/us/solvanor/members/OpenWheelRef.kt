/*
 * Wraps AppViewModel.openWheel as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenWheelRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openWheel()
    }
}
