/*
 * Calls three AppViewModel actions with input that fails its checks and expects each to set its
 * own message while its busy flag stays false.
 */
package us.solvanor.members

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import us.solvanor.members.stubs.AndroidKeyStore

/** A real AppViewModel on the Robolectric application; none of these checks needs a server. */
@RunWith(RobolectricTestRunner::class)
class InputChecksTest {
    /**
     * Registered again before each test so that this class loader's copy of the provider is the
     * one in use.
     */
    @Before
    fun keyStore() = AndroidKeyStore.install()

    private fun viewModel() = AppViewModel(RuntimeEnvironment.getApplication())

    @Test
    fun inputChecksStopTheRequestWithAMessage() {
        val vm = viewModel()
        vm.buyCoins("0")
        assertEquals("Enter a number of coins (≥ 1).", vm.ui.value.coinMessage)
        assertFalse(vm.ui.value.coinBuying)
        vm.submitWithdraw("5")
        assertEquals("Wallet address is required.", vm.ui.value.withdrawMessage)
        assertFalse(vm.ui.value.withdrawing)
        vm.verify("")
        assertEquals("Paste your transaction hash first.", vm.ui.value.verifyMessage)
        assertFalse(vm.ui.value.verifying)
    }
}
