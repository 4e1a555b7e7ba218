/*
 * Wraps AppViewModel.openTradingProfits as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenTradingProfitsRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openTradingProfits()
    }
}
