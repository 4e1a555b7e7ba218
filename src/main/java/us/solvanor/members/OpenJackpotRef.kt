/*
 * Wraps AppViewModel.openJackpot as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenJackpotRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openJackpot()
    }
}
