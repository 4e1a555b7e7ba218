/*
 * Wraps AppViewModel.backFromProfile as a no-argument function object for callers.
 */
package us.solvanor.members

class BackFromProfileRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.backFromProfile()
    }
}
