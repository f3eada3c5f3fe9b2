/*
 * Prefills a login form from the credentials remembered for the current domain and drives the
 * remember-password checkbox. Unchecking that box deletes what is saved for the domain.
 */
package com.pridavo.oneplay.utils

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

object RememberedLoginForm {
    /**
     * Bundle key from which the checkbox state is restored.
     */
    const val STATE_REMEMBER = "remember_password"

    fun bind(
        root: View,
        nameId: Int,
        usernameId: Int,
        passwordId: Int,
        rememberId: Int,
        domain: () -> String,
        allowAutofill: Boolean,
        state: Bundle?
    ) {
        val store = RememberedLoginStore(root.context.applicationContext)
        val saved = store.read(domain())
        val name = root.findViewById<EditText>(nameId)
        val username = root.findViewById<EditText>(usernameId)
        val password = root.findViewById<EditText>(passwordId)
        // Fields are filled only on a fresh start. After a restore they keep their restored text.
        if (state == null && allowAutofill && saved != null) {
            // The provider-name field is left alone while branded login is enabled.
            if (!BrandedProviderLogin.enabled) {
                name.setText(saved.providerName)
            }
            username.setText(saved.username)
            password.setText(saved.password)
        }

        root.findViewById<CheckBox>(rememberId).apply {
            isChecked = if (state != null) {
                state.getBoolean(STATE_REMEMBER)
            } else {
                // The box starts checked only if the fields hold exactly the saved username and
                // password, so with autofill off and the fields empty, it starts unchecked.
                saved != null && saved.username == username.text.toString() &&
                    saved.password == password.text.toString()
            }
            // Unchecking immediately clears the entry for the domain as it is at that moment,
            // while checking writes nothing here.
            setOnCheckedChangeListener { _, checked -> if (!checked) store.clear(domain()) }
        }
    }
}
