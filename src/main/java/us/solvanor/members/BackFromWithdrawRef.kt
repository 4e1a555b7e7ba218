/*
 * Wraps AppViewModel.backFromWithdraw as a no-argument function object for callers.
 */
package us.solvanor.members

class BackFromWithdrawRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.backFromWithdraw()
    }
}
