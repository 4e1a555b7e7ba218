/*
 * Passes the chain string unchanged to AppViewModel.selectChain as one-argument function.
 */
package us.solvanor.members

class SelectChainRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(chain: String) {
        receiver.selectChain(chain)
    }
}
