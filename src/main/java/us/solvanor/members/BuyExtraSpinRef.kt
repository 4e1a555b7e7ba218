/*
 * Wraps AppViewModel.buyExtraSpin as a no-argument function object for callers.
 */
package us.solvanor.members

class BuyExtraSpinRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.buyExtraSpin()
    }
}
