/*
 * Wraps AppViewModel.spinWheel as a no-argument function object for callers.
 */
package us.solvanor.members

class SpinWheelRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.spinWheel()
    }
}
