/*
 * Passes the currency string unchanged to AppViewModel.setSwapTo as one-argument function.
 */
package us.solvanor.members

class SetSwapToRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(currency: String) {
        receiver.setSwapTo(currency)
    }
}
