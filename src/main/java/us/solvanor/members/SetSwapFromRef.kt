/*
 * Passes the currency string unchanged to AppViewModel.setSwapFrom as one-argument function.
 */
package us.solvanor.members

class SetSwapFromRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(currency: String) {
        receiver.setSwapFrom(currency)
    }
}
