/*
 * Passes the amount string unchanged to AppViewModel.performSwap, leaving parsing there.
 */
package us.solvanor.members

class PerformSwapRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(amount: String) {
        receiver.performSwap(amount)
    }
}
