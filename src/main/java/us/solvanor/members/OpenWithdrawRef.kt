/*
 * Wraps AppViewModel.openWithdraw as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenWithdrawRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openWithdraw()
    }
}
