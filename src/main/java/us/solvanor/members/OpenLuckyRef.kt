/*
 * Wraps AppViewModel.openLucky as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenLuckyRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openLucky()
    }
}
