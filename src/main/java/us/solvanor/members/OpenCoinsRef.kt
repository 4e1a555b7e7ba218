/*
 * Wraps AppViewModel.openCoins as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenCoinsRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openCoins()
    }
}
