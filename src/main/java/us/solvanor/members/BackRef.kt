/*
 * Wraps AppViewModel.back as a no-argument function object for callers.
 */
package us.solvanor.members

class BackRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.back()
    }
}
