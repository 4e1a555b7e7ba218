/*
 * Wraps AppViewModel.rollLucky as a no-argument function object for callers.
 */
package us.solvanor.members

class RollLuckyRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.rollLucky()
    }
}
