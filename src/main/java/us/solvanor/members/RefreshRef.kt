/*
 * Wraps AppViewModel.refresh as a no-argument function object for callers.
 */
package us.solvanor.members

class RefreshRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
