/*
 * Renders a scrolling profile editor from a UiState snapshot and reports edits back through
 * callbacks. The profile fields are edited in a local copy of ui.profile, while the two password
 * fields live in separate saveable state. While ui.loading is true, only the header is shown.
 * Otherwise, pressing save hands the edited copy and both password strings to onSave, and the
 * screen relies on a new UiState to show progress, the result message and any reloaded profile.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Stateless toward its caller: every visible status (loading, saving, message, success) comes from
 * ui, so the caller must push a new UiState for the screen to change after onSave.
 */
@Composable
fun ProfileScreen(
    ui: UiState,
    onBack: () -> Unit,
    onLoad: () -> Unit,
    onSave: (Profile, String, String) -> Unit,
) {
    // The editable form resets whenever a new profile arrives.
    var form by remember(ui.profile) { mutableStateOf(ui.profile ?: Profile()) }
    // Unlike form, these use rememberSaveable without a key, so typed passwords survive
    // configuration changes and are not cleared when a new profile arrives.
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }

    // Scroll is applied before padding, so the 24dp inset scrolls with the content instead of
    // framing a fixed viewport.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) { Text("← Account") }
        Text("My profile", style = MaterialTheme.typography.headlineMedium)
        Text(ui.email, style = MaterialTheme.typography.bodySmall)

        // Returning from the Column lambda stops emitting children, so the referrals card, every
        // field and the save button are absent until loading ends.
        if (ui.loading) {
            Text("Loading…")
            return@Column
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text("Referrals", style = MaterialTheme.typography.labelLarge)
                // Shows the count as plain text, for example 3 becomes "3".
                Text(
                    ui.profileReferrals.toString(),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Masked, single-line input with a password keyboard; the value stays as typed and is only
        // read when save is pressed.
        OutlinedTextField(newPassword, { newPassword = it },
            label = { Text("New password (only if changing)") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(confirmPassword, { confirmPassword = it },
            label = { Text("Confirm new password") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true, modifier = Modifier.fillMaxWidth())

        // Each edit replaces form with a copy that changes one property, for example typing "Ann"
        // yields form.copy(firstname = "Ann") with every other field kept, which triggers
        // recomposition.
        field("First name", form.firstname) { form = form.copy(firstname = it) }
        field("Last name", form.lastname) { form = form.copy(lastname = it) }
        field("Nickname", form.nickname) { form = form.copy(nickname = it) }
        field("Company name", form.companyname) { form = form.copy(companyname = it) }
        field("Address", form.address) { form = form.copy(address = it) }
        field("Zip code", form.zipcode) { form = form.copy(zipcode = it) }
        field("State", form.state) { form = form.copy(state = it) }
        field("City", form.city) { form = form.copy(city = it) }
        field("Country", form.country) { form = form.copy(country = it) }
        field("Phone", form.phone) { form = form.copy(phone = it) }
        field("Bitcoin address", form.bitcoinaddress) { form = form.copy(bitcoinaddress = it) }
        field("Ethereum (ERC-20) address", form.ethereumaddress) { form = form.copy(ethereumaddress = it) }
        field("BNB (BEP-20) address", form.bnbaddress) { form = form.copy(bnbaddress = it) }
        field("Solana address", form.solanaaddress) { form = form.copy(solanaaddress = it) }
        field("LTC (Litecoin) address", form.ltcaddress) { form = form.copy(ltcaddress = it) }
        field("BCH (Bitcoin Cash) address", form.bchaddress) { form = form.copy(bchaddress = it) }
        field("Website URL", form.websiteurl) { form = form.copy(websiteurl = it) }
        field("Twitter (X) username", form.twitterusrname) { form = form.copy(twitterusrname = it) }

        // Shown only when a message exists; the colour follows profileSuccess, primary for success
        // and error otherwise.
        ui.profileMessage?.let {
            Text(it,
                color = if (ui.profileSuccess) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled while profileSaving is true so repeated taps do not send overlapping saves.
            // Both password strings are passed as typed, so they are empty when the user did not
            // change them.
            Button(
                onClick = { onSave(form, newPassword, confirmPassword) },
                enabled = !ui.profileSaving,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (ui.profileSaving) "Saving…" else "Save profile") }
        }
    }
}

/**
 * Shared single-line, full-width text field; the caller owns the value and must write the new text
 * back through onChange, or the field will not update.
 */
@Composable
private fun field(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
}
