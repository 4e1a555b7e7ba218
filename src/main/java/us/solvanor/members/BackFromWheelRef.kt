/*
 * Wraps AppViewModel.backFromWheel as a no-argument function object for callers.
 */
package us.solvanor.members

class BackFromWheelRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.backFromWheel()
    }
}
