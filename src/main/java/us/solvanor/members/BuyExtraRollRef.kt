/*
 * Wraps AppViewModel.buyExtraRoll as a no-argument function object for callers.
 */
package us.solvanor.members

class BuyExtraRollRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.buyExtraRoll()
    }
}
