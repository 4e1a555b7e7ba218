/*
 * Wraps AppViewModel.backFromLucky as a no-argument function object for callers.
 */
package us.solvanor.members

class BackFromLuckyRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.backFromLucky()
    }
}
