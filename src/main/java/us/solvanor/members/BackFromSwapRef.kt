/*
 * Wraps AppViewModel.backFromSwap as a no-argument function object for callers.
 */
package us.solvanor.members

class BackFromSwapRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.backFromSwap()
    }
}
