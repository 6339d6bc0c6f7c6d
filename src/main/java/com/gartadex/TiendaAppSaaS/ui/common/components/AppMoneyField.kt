/*
 * Shows an amount held as a Long number of cents and lets the user edit it only with key presses,
 * never by typing free text. The displayed text comes from cents, and a preview key handler works
 * out each new amount and reports it through onCentsChange. A focus listener sets a local
 * reemplazar flag, which the key handler reads and then clears. Clearing yields null or 0
 * depending on clearBehavior, and emitir turns a result of 0 into null under SET_NULL.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos

// Dígitos 0-9 (teclado principal y numérico).
private val DIGITOS: Map<Key, Int> = mapOf(
    Key.Zero to 0, Key.One to 1, Key.Two to 2, Key.Three to 3, Key.Four to 4,
    Key.Five to 5, Key.Six to 6, Key.Seven to 7, Key.Eight to 8, Key.Nine to 9,
    Key.NumPad0 to 0, Key.NumPad1 to 1, Key.NumPad2 to 2, Key.NumPad3 to 3, Key.NumPad4 to 4,
    Key.NumPad5 to 5, Key.NumPad6 to 6, Key.NumPad7 to 7, Key.NumPad8 to 8, Key.NumPad9 to 9
)

/**
 * Campo de dinero en centavos.
 *
 * El campo no recibe texto libre: el monto es la fuente de verdad y la vista sólo lo
 * muestra con el prefijo `Q`. Se digita con el teclado:
 *
 * - dígitos: `10`→`0.10`, `105`→`1.05`, `1234`→`12.34` ;
 * - `Backspace` quita el último dígito ; `Supr`/botón de limpiar borra el monto.
 *
 * Con `reemplazarAlEnfocar`, al enfocar un monto mayor que 0 el siguiente dígito
 * empieza un monto nuevo.
 *
 * @param cents         Monto en centavos; `null` se muestra vacío con `ClearBehavior.SET_NULL`.
 * @param clearBehavior Estado al borrar todo.
 * @param maxCents      Tope de ingreso (por defecto 999,999,999).
 */
@Composable
fun AppMoneyField(
    cents: Long? = null,
    onCentsChange: (Long?) -> Unit = {},
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    locked: Boolean = false,
    isError: Boolean = false,
    supportingText: String? = null,
    clearBehavior: ClearBehavior = ClearBehavior.SET_ZERO,
    maxCents: Long = 999_999_999L,
    leadingIcon: (@Composable () -> Unit)? = null,
    textAlign: TextAlign = TextAlign.Start,
    reemplazarAlEnfocar: Boolean = false
) {
    // A null amount is treated as 0 for arithmetic, so with SET_ZERO a null value still shows as Q
    // 0.00.
    val actual = cents ?: 0L
    // The flag is remembered across recompositions. It is set by focus and cleared by the first
    // digit, Backspace or Delete.
    var reemplazar by remember { mutableStateOf(false) }

    // The text is blank only when the value is null and clearBehavior is SET_NULL. The prefix is
    // followed by a thin space.
    val textoVisible =
        if (cents == null && clearBehavior == ClearBehavior.SET_NULL) "" else "Q\u2009${formatoCentavos(actual)}"

    // The lambda is rebuilt when actual changes, so the focus check sees the current amount.
    // Focusing a 0 amount leaves the flag false.
    val onFocus = remember(reemplazarAlEnfocar, actual) {
        { f: FocusState -> reemplazar = reemplazarAlEnfocar && f.isFocused && actual > 0 }
    }

    // reemplazar is state read when the handler runs, so it is not a key here. Returning false
    // while disabled or locked lets the event pass through untouched.
    val onKey = remember(enabled, locked, actual, maxCents, onCentsChange, clearBehavior) {
        handler@{ evento: KeyEvent ->
            if (!enabled || locked) return@handler false
            val digito = DIGITOS[evento.key]
            when {
                digito != null -> {
                    if (evento.type == KeyEventType.KeyDown) {
                        // For example, with actual 1234 and digit 5 the result is 12345 (123.45).
                        // In replace mode the same digit gives 5 (0.05).
                        val nuevo = ((if (reemplazar) 0L else actual) * 10) + digito
                        reemplazar = false
                        // A digit that would exceed maxCents is dropped and the amount stays as it
                        // was.
                        if (nuevo <= maxCents) emitir(onCentsChange, clearBehavior, nuevo)
                    }
                    // Both the key-down and key-up events are consumed, so the text field never
                    // receives the digit.
                    true
                }

                evento.key == Key.Backspace -> {
                    if (evento.type == KeyEventType.KeyDown) {
                        // Right after focus with replace active, Backspace clears the whole amount
                        // instead of removing one digit.
                        if (reemplazar) {
                            reemplazar = false
                            if (clearBehavior == ClearBehavior.SET_NULL) onCentsChange(null) else onCentsChange(0)
                        } else {
                            // Integer division removes the last digit, so 1234 becomes 123 (1.23).
                            // A single digit such as 5 becomes 0, which emitir sends as null under
                            // SET_NULL.
                            emitir(onCentsChange, clearBehavior, actual / 10)
                        }
                    }
                    true
                }

                evento.key == Key.Delete -> {
                    if (evento.type == KeyEventType.KeyDown) {
                        reemplazar = false
                        if (clearBehavior == ClearBehavior.SET_NULL) onCentsChange(null) else onCentsChange(0)
                    }
                    true
                }

                else -> false
            }
        }
    }

    // onValueChange ignores every edit, so only the key handler changes the amount.
    AppTextField(
        value = textoVisible,
        onValueChange = {},
        modifier = modifier.onFocusChanged(onFocus).onPreviewKeyEvent(onKey),
        label = label,
        placeholder = if (clearBehavior == ClearBehavior.SET_NULL) "Q\u20090.00" else null,
        supportingText = supportingText,
        leadingIcon = leadingIcon,
        trailingIcon = if (enabled && !locked && actual != 0L) {
            {
                AppTooltip("Limpiar (Supr)") {
                    // The button is made unable to take focus.
                    AppIconButton(
                        {
                            onCentsChange(if (clearBehavior == ClearBehavior.SET_NULL) null else 0L)
                        },
                        Modifier
                            .focusProperties { canFocus = false }
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Limpiar monto")
                    }
                }
            }
        } else null,
        enabled = enabled,
        true,
        isError = isError,
        textAlign = textAlign,
        bloqueado = locked,
        fontWeight = FontWeight.Bold
    )
}

/** Emite un monto; con `ClearBehavior.SET_NULL` el 0 se emite como `null`. */
private fun emitir(
    onCentsChange: (Long?) -> Unit,
    clearBehavior: ClearBehavior,
    nuevo: Long
) {
    // For example, 0 with SET_NULL is emitted as null, while 0 with SET_ZERO and any nonzero
    // amount are emitted unchanged.
    onCentsChange(if (nuevo == 0L && clearBehavior == ClearBehavior.SET_NULL) null else nuevo)
}
