/*
 * Hosts the whole app in one Compose tree. It creates one `AppViewModel`, collects its `ui` state,
 * and uses a `when` over `ui.screen` to choose which screen composable to draw. Switching screens
 * happens only when `ui.screen` changes, and the next recomposition draws the new one. Every
 * screen receives the same `UiState` plus callbacks into the view model. Some callbacks are bound
 * references such as `vm::resendCode`; others are small wrapper classes such as `LoginRef` or
 * `ReloadLuckyRef` that hold `vm` and forward one call.
 */
package us.solvanor.members

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    // `viewModel()` returns the instance scoped to this activity's ViewModel
                    // store. The same view model, and the `UiState` it holds, therefore survives
                    // configuration changes such as rotation.
                    val vm: AppViewModel = viewModel()
                    // `collectAsState` is called without an initial value, so `vm.ui` is a
                    // `StateFlow`. Each new value it emits recomposes this block.
                    val ui by vm.ui.collectAsState()
                    // Each `Screen` value handled here maps to exactly one composable. All of them
                    // take `ui` first and then their own callbacks.
                    when (ui.screen) {
                        Screen.LOGIN -> LoginScreen(
                            ui,
                            onLogin = LoginRef(vm),
                            onRegister = OpenRegisterRef(vm),
                        )
                        // The wrapper class and the bound references here are interchangeable.
                        // `VerifyCodeRef` is a `(String) -> Unit` that receives the typed code,
                        // and the other two are `() -> Unit`.
                        Screen.TWO_FACTOR -> TwoFactorScreen(
                            ui,
                            onVerify = VerifyCodeRef(vm),
                            onResend = vm::resendCode,
                            onBack = vm::cancelTwoFactor,
                        )
                        // `LoadProfileRef` also serves as the profile screen's `onLoad`, so
                        // opening the profile and reloading it run the same call.
                        Screen.HOME -> HomeScreen(
                            ui,
                            onDeposit = vm::openDeposit,
                            onProfile = LoadProfileRef(vm),
                            onSwap = vm::openSwap,
                            onWheel = OpenWheelRef(vm),
                            onLucky = OpenLuckyRef(vm),
                            onWithdraw = OpenWithdrawRef(vm),
                            onTradingProfits = OpenTradingProfitsRef(vm),
                            onJackpot = OpenJackpotRef(vm),
                            onDoubleOrNothing = OpenDoubleOrNothingRef(vm),
                            onCoins = OpenCoinsRef(vm),
                            onRefresh = RefreshRef(vm),
                            onLogout = LogoutRef(vm),
                        )
                        Screen.DEPOSIT -> DepositScreen(
                            ui,
                            onBack = BackRef(vm),
                            onSelectChain = SelectChainRef(vm),
                            onReserve = ReserveRef(vm),
                            onVerify = VerifyRef(vm),
                        )
                        Screen.PROFILE -> ProfileScreen(
                            ui,
                            onBack = BackFromProfileRef(vm),
                            onLoad = LoadProfileRef(vm),
                            onSave = SaveProfileRef(vm),
                        )
                        Screen.SWAP -> SwapScreen(
                            ui,
                            onBack = BackFromSwapRef(vm),
                            onSetFrom = SetSwapFromRef(vm),
                            onSetTo = SetSwapToRef(vm),
                            onSwap = PerformSwapRef(vm),
                        )
                        // Reloading the wheel calls `openWheel` again. The withdraw,
                        // trading-profits, jackpot and double-or-nothing screens reuse their open
                        // call for reload in the same way.
                        Screen.WHEEL -> WheelScreen(
                            ui,
                            onBack = BackFromWheelRef(vm),
                            onSpin = SpinWheelRef(vm),
                            onBuySpin = BuyExtraSpinRef(vm),
                            onReload = vm::openWheel,
                        )
                        // `ReloadLuckyRef` makes the same call as the `OpenLuckyRef` passed to the
                        // home screen.
                        Screen.LUCKY -> LuckyScreen(
                            ui,
                            onBack = BackFromLuckyRef(vm),
                            onRoll = RollLuckyRef(vm),
                            onBuyRoll = BuyExtraRollRef(vm),
                            onReload = ReloadLuckyRef(vm),
                        )
                        Screen.WITHDRAW -> WithdrawScreen(
                            ui,
                            onBack = BackFromWithdrawRef(vm),
                            onSetChain = vm::setWithdrawChain,
                            onSetAddress = vm::setWithdrawAddress,
                            onSubmit = vm::submitWithdraw,
                            onReload = vm::openWithdraw,
                        )
                        // `vm::register` must match `(String, Int) -> Unit`: the email and the
                        // referral number, with 0 for none.
                        Screen.REGISTER -> RegisterScreen(
                            ui,
                            onRegister = vm::register,
                            onBack = vm::backFromRegister,
                        )
                        Screen.TRADING_PROFITS -> TradingProfitsScreen(
                            ui,
                            onBack = vm::backFromTradingProfits,
                            onLoadPage = vm::loadTradingProfitsPage,
                            onReload = vm::openTradingProfits,
                        )
                        Screen.JACKPOT -> JackpotScreen(
                            ui,
                            onBack = vm::backFromJackpot,
                            onRoll = vm::rollJackpot,
                            onReload = vm::openJackpot,
                        )
                        // The bet amount tapped on the screen arrives as the `Double` parameter of
                        // `playDoubleOrNothing`.
                        Screen.DOUBLE_OR_NOTHING -> DoubleOrNothingScreen(
                            ui,
                            onBack = vm::backFromDoubleOrNothing,
                            onPlay = vm::playDoubleOrNothing,
                            onReload = vm::openDoubleOrNothing,
                        )
                        // Reload reuses `OpenCoinsRef`, the same wrapper the home screen passes as
                        // `onCoins`.
                        Screen.COINS -> CoinsScreen(
                            ui,
                            onBack = vm::backFromCoins,
                            onBuy = vm::buyCoins,
                            onSell = vm::sellCoins,
                            onReload = OpenCoinsRef(vm),
                        )
                    }
                }
            }
        }
    }
}
