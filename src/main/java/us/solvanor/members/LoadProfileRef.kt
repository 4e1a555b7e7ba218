/*
 * Wraps AppViewModel.loadProfile as a no-argument function object for callers.
 */
package us.solvanor.members

class LoadProfileRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.loadProfile()
    }
}
