/*
 * A styled single- or multi-line text input built on BasicTextField, with a label, a border
 * colored by state, a placeholder, a suffix, a trailing icon slot, supporting text and an F1 clear
 * shortcut. The String overload keeps its own TextFieldValue so the caller's string only replaces
 * the text while the selection survives recomposition, then hands everything to the TextFieldValue
 * overload, which draws the field. That overload picks the right-hand icon, border color and
 * content alignment from its flags, and reads the container background through campoFondo. An
 * ancestor can override that background by providing LocalFondoCampo; otherwise the theme surface
 * color is used.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/**
 * Unspecified is the "no override" marker: campoFondo treats it as absent and falls back to the
 * theme surface color.
 */
val LocalFondoCampo = staticCompositionLocalOf { Color.Unspecified }

/**
 * Resolves the field container background: a color provided through LocalFondoCampo wins,
 * otherwise MaterialTheme surface is used; the decoration box below calls it on every draw of the
 * field.
 */
@Composable
fun campoFondo(): Color =
    LocalFondoCampo.current.takeIf { it != Color.Unspecified }
        ?: MaterialTheme.colorScheme.surface

/**
 * String-based overload that maps the error aliases onto one flag and one message. error,
 * errorText and errorMessage each force isError, and the shown text is the first non-null of
 * error, errorText, errorMessage, supportingText, supporting. For example, error = "Requerido"
 * with supportingText = "Hint" shows "Requerido" in error color.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    supportingText: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isError: Boolean = false,
    singleLine: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Start,
    limpiable: Boolean = true,
    bloqueado: Boolean = false,
    fontWeight: FontWeight? = null,
    /** Si es null, F1 vacía directamente el campo. Si se provee, F1 lo
     * invoca en su lugar. */
    onLimpiar: (() -> Unit)? = null,
    /** Pinta el borde y el texto de apoyo en color advertencia cuando no
     * hay `isError`. */
    advertencia: Boolean = false,
    /** Etiqueta fija al final del campo dentro del borde del input (p.ej. "%"),
     * a la izquierda del icono final; solo con `singleLine`. null = no hay sufijo. */
    sufijo: String? = null,
    labelAnotado: androidx.compose.ui.text.AnnotatedString? = null,
    /** Se pasa a `AppEtiquetaCampo` para marcar el campo como obligatorio. */
    obligatorio: Boolean = false,
    /** Mensaje de error: marca el campo en error y se muestra como texto de apoyo. */
    error: String? = null,
    errorText: String? = null,
    errorMessage: String? = null,
    /** Texto de apoyo, igual que [supportingText]. */
    supporting: String? = null,
) {
    // Estado interno con su propia selección; el `value` del caller solo
    // reemplaza el texto, así el cursor no salta en cada recomposición.
    var fieldState by remember {
        // Created once with no key, so later changes of value do not rebuild it; they are
        // reconciled below through externo. The initial cursor sits after the last character.
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    // El valor que acabamos de emitir al caller. Es la clave para distinguir
    // eco (no resetear) de edición externa real (sí anclar al final).
    var emitido by remember { mutableStateOf<String?>(null) }
    // A change is external only if it differs from what is shown and is not our own pending
    // emission. Trace: showing "ab", the user types "c", so fieldState and emitido become "abc".
    // If the caller answers "ABC", fieldState.text equals emitido, so externo is false and the
    // cursor stays put. If emitido is null and the caller sets "xyz", externo is true.
    val externo = value != fieldState.text && fieldState.text != emitido
    // Cambio externo: cursor al final; si no, se conserva la selección actual.
    val fieldValueConValorFuente = if (externo) {
        // External value: e.g. "xyz" gets TextRange(3), so the cursor lands after the last
        // character.
        TextFieldValue(value, TextRange(value.length))
    } else {
        // Echo or unchanged value: the caller's text is combined with the selection and
        // composition the user already has.
        fieldState.copy(text = value)
    }
    // Sincroniza el estado interno con el valor mostrado tras la composición.
    androidx.compose.runtime.SideEffect {
        // Writes only when text, selection or composition differ, so a state that already matches
        // is left untouched.
        if (fieldValueConValorFuente.text != fieldState.text ||
            fieldValueConValorFuente.selection != fieldState.selection ||
            fieldValueConValorFuente.composition != fieldState.composition) {
            fieldState = fieldValueConValorFuente
        }
        // The caller has now answered our last emission; a later change of `value` is external.
        emitido = null
    }
    // Keyed on value, so it resets whenever the caller's string changes; it lets the callback
    // below tell text edits apart from cursor-only or composition-only updates.
    var lastText by remember(value) { mutableStateOf(value) }

    // Delegates rendering; only the TextFieldValue overload draws anything, and this one only
    // translates between String and TextFieldValue.
    AppTextField(
        value = fieldValueConValorFuente,
        onValueChange = { nuevoTFV ->
            fieldState = nuevoTFV
            val textChanged = lastText != nuevoTFV.text
            lastText = nuevoTFV.text
            if (textChanged) {
                // Recorded before notifying the caller, so the recomposition triggered by the
                // caller's answer sees this text as our own echo rather than an external edit.
                emitido = nuevoTFV.text
                // Pure selection moves never reach the caller; only real text changes are emitted.
                onValueChange(nuevoTFV.text)
            }
        },
        modifier = modifier,
        label = label,
        placeholder = placeholder,
        supportingText = error ?: errorText ?: errorMessage ?: supportingText ?: supporting,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        enabled = enabled,
        readOnly = readOnly,
        isError = isError || error != null || errorText != null || errorMessage != null,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        minLines = minLines,
        maxLines = maxLines,
        textAlign = textAlign,
        limpiable = limpiable,
        bloqueado = bloqueado,
        fontWeight = fontWeight,
        onLimpiar = onLimpiar,
        advertencia = advertencia,
        sufijo = sufijo,
        labelAnotado = labelAnotado,
        obligatorio = obligatorio,
    )
}

/**
 * Sobrecarga con [TextFieldValue] explícito (text + selection + composition).
 * Útil cuando el caller quiere controlar la posición del cursor. La sobrecarga
 * `String` de arriba delega acá con el cursor al final del texto en cambios externos.
 */
@Composable
fun AppTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    supportingText: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isError: Boolean = false,
    singleLine: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Start,
    limpiable: Boolean = true,
    bloqueado: Boolean = false,
    fontWeight: FontWeight? = null,
    onLimpiar: (() -> Unit)? = null,
    advertencia: Boolean = false,
    sufijo: String? = null,
    labelAnotado: androidx.compose.ui.text.AnnotatedString? = null,
    obligatorio: Boolean = false,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // Shared with BasicTextField so that focus can be observed below and drive the border color.
    val interaction = remember { MutableInteractionSource() }
    // Attached to the BasicTextField; the clear button uses it to give focus back after emptying
    // the field.
    val foco = remember { FocusRequester() }
    // bloqueado implies read-only as well, so both the input and the F1 and clear paths treat a
    // locked field as not editable.
    val soloLectura = readOnly || bloqueado

    // F1 limpia si hay `onLimpiar` o si el campo es de búsqueda.
    val limpiaConF1 = onLimpiar != null || (placeholder?.startsWith("Buscar", ignoreCase = true) == true)

    // Icono del extremo derecho: explícito > candado (bloqueado) > limpiar-X
    val iconoLock: @Composable () -> Unit = {
        AppIcon(AppIcons.Lock, contentDescription = "Campo bloqueado", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant.copy(alpha = 0.6f))
    }
    // The clear button is excluded from focus traversal, so Tab moves past it. Any exception from
    // requestFocus is swallowed by runCatching. With onLimpiar present, the caller decides how to
    // clear instead of an empty value being sent.
    val iconoLimpiar: @Composable () -> Unit = {
        AppTooltip(text = "Limpiar") {
            AppIconButton(
                onClick = {
                    // Vaciar el campo y devolverle el foco.
                    if (onLimpiar != null) onLimpiar() else onValueChange(TextFieldValue(""))
                    runCatching { foco.requestFocus() }
                },
                modifier = Modifier.focusProperties { canFocus = false },
            ) {
                AppIcon(AppIcons.Close, contentDescription = "Limpiar", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
        }
    }
    // Priority: an explicit trailingIcon always wins, even on a locked field. The lock shows next.
    // The clear X appears only when limpiable, enabled, editable and the text is non-empty, so an
    // empty field shows no icon.
    val iconoFinal = when {
        trailingIcon != null            -> trailingIcon
        bloqueado                        -> iconoLock
        limpiable && enabled && !soloLectura && value.text.isNotEmpty() -> iconoLimpiar
        else -> null
    }

    // Read from the same interaction source as the text field, so the border recolors as soon as
    // focus changes.
    val focused by interaction.collectIsFocusedAsState()

    // Order matters: a disabled field keeps the divider color even with isError, error outranks
    // advertencia, and focus only tints the border when neither applies.
    val colorBorde = when {
        !enabled                        -> appDividerColor
        isError                         -> cs.error
        advertencia                     -> cs.warningAccent
        focused                         -> cs.primary
        else                            -> appDividerColor
    }

    // Disabled fields fade as a whole column, label and supporting text included, not just the
    // input.
    Column(
        modifier = modifier.alpha(if (enabled) 1f else 0.55f),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // labelAnotado takes precedence over label; label!! is only reached when labelAnotado is
        // null, and the outer check then guarantees label is non-null.
        if (label != null || labelAnotado != null) {
            AppEtiquetaCampo(obligatorio = obligatorio) {
                // Only isError recolors the label; advertencia affects the border and supporting
                // text but not the label.
                val colorLabel = if (isError) cs.error else cs.onSurface
                if (labelAnotado != null) {
                    Text(labelAnotado, color = colorLabel, style = ty.labelLarge)
                } else {
                    Text(label!!, color = colorLabel, style = ty.labelLarge)
                }
            }
        }

        // Receives the caller's TextFieldValue directly; every edit, including the focus cursor
        // move and F1, flows out through onValueChange.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .focusRequester(foco)
                .onFocusChanged { estado ->
                    // Al ganar foco con el cursor en el inicio, llevarlo al
                    // final. Solo actuamos sobre selection vacía
                    // (Zero ≡ TextRange(0, 0)).
                    if (estado.isFocused &&
                        value.text.isNotEmpty() &&
                        value.selection == TextRange.Zero) {
                        // Example: "12.050" focused with selection (0,0) becomes selection
                        // TextRange(6). A non-empty selection or a cursor elsewhere is left
                        // untouched. This is only emitted; it takes effect once the caller passes
                        // the new value back.
                        onValueChange(value.copy(selection = TextRange(value.text.length)))
                    }
                }
                .onPreviewKeyEvent { event ->
                    // Interceptor para el atajo F1 (Limpiar campo)
                    if (event.key == Key.F1 && limpiaConF1 && enabled && !soloLectura) {
                        // Acts on KeyDown only, so one press clears once, yet the event is
                        // consumed for both down and up. F1 therefore never reaches other handlers
                        // while the shortcut applies.
                        if (event.type == KeyEventType.KeyDown) {
                            if (onLimpiar != null) onLimpiar() else onValueChange(TextFieldValue(""))
                        }
                        true
                    } else {
                        // Any other key, or F1 on a field that cannot be cleared, continues
                        // through normal handling.
                        false
                    }
                }
                .semantics {
                    // Only the plain label becomes the content description; a field using only
                    // labelAnotado gets none here.
                    label?.let { contentDescription = it }
                    // With isError but no supporting text, the error semantics carry an empty
                    // message.
                    if (isError) error(supportingText ?: "")
                },
            enabled    = enabled,
            readOnly   = soloLectura,
            textStyle  = ty.bodyMedium.copy(
                color      = cs.onSurface,
                fontWeight = fontWeight,
                textAlign  = textAlign,
            ),
            keyboardOptions  = keyboardOptions,
            keyboardActions  = keyboardActions,
            singleLine       = singleLine,
            maxLines         = if (singleLine) 1 else maxLines,
            minLines         = if (singleLine) 1 else minLines,
            visualTransformation = visualTransformation,
            interactionSource    = interaction,
            cursorBrush = SolidColor(cs.primary),
            decorationBox = { innerTextField ->
                val container = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .background(campoFondo(), MaterialTheme.shapes.small)
                    .border(Dimens.borderWidth, colorBorde, MaterialTheme.shapes.small)
                    .padding(
                        horizontal = Dimens.spaceMedium,
                        vertical   = if (singleLine) 0.dp else Dimens.spaceMedium,
                    )

                Row(
                    modifier = container,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = if (singleLine) Alignment.CenterVertically else Alignment.Top
                ) {
                    // Sets the default tint for the leading and trailing slots; icons given an
                    // explicit tint keep their own.
                    androidx.compose.runtime.CompositionLocalProvider(
                        LocalContentColor provides cs.onSurfaceVariant
                    ) {
                        // Icons sit in fixed boxes of minimumInteractiveSize, so the text area
                        // width does not depend on the icon's own size.
                        if (leadingIcon != null) {
                            Box(Modifier.size(Dimens.minimumInteractiveSize), contentAlignment = Alignment.Center) { leadingIcon() }
                        }

                        // Both End and Right count as right alignment, so the text box is anchored
                        // to the right edge for either.
                        val alineacionDerecha = textAlign == TextAlign.End || textAlign == TextAlign.Right
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = when {
                                // Multi-line fields always anchor at top-start whatever textAlign
                                // is, matching the Row's Top alignment and vertical padding.
                                !singleLine -> Alignment.TopStart
                                alineacionDerecha -> Alignment.CenterEnd
                                textAlign == TextAlign.Center -> Alignment.Center
                                else -> Alignment.CenterStart
                            },
                        ) {
                            // The placeholder is drawn beneath the inner text field in the same
                            // Box, only while the text is empty, and is cut to one ellipsized
                            // line.
                            if (value.text.isEmpty() && placeholder != null) {
                                Text(
                                    text = placeholder,
                                    color = cs.onSurfaceVariant,
                                    textAlign = textAlign,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = ty.bodyMedium,
                                )
                            }
                            // The inner field already gets its style from textStyle above; this
                            // only sets the ambient style around it.
                            androidx.compose.material3.ProvideTextStyle(ty.bodyMedium) {
                                innerTextField()
                            }
                        }

                        // Placed after the weighted text box and before the trailing icon, so e.g.
                        // "%" hugs the right edge of the input; multi-line fields ignore it.
                        if (sufijo != null && singleLine) {
                            Text(
                                text = sufijo,
                                color = cs.onSurface,
                                fontWeight = FontWeight.Bold,
                                softWrap = false,
                                maxLines = 1,
                                style = ty.bodyMedium,
                            )
                        }

                        // iconoFinal is null when no rule above matched, so the slot takes no
                        // space.
                        if (iconoFinal != null) {
                            Box(Modifier.size(Dimens.minimumInteractiveSize), contentAlignment = Alignment.Center) { iconoFinal() }
                        }
                    }
                }
            },
        )

        // Error color wins over warning color, mirroring the border order except that disabled
        // state is not considered here.
        if (supportingText != null) {
            val colorSupport = when {
                isError -> cs.error
                advertencia -> cs.warningAccent
                else -> cs.onSurfaceVariant
            }
            Text(supportingText, color = colorSupport, style = ty.bodySmall)
        }
    }
}

/**
 * Design-time previews of the String overload with a sample price, in light and dark themes.
 */
@Preview
@Composable
private fun AppTextFieldLightPreview() {
    // The light-theme preview shows a sample price value with a label and no error.
    TiendaAppSaaSTheme(themeMode = ThemeMode.LIGHT) {
        Surface(color = MaterialTheme.colorScheme.background, modifier = Modifier.padding(16.dp)) {
            AppTextField(value = "12.050", onValueChange = {}, label = "PRECIO", isError = false)
        }
    }
}

@Preview
@Composable
private fun AppTextFieldDarkPreview() {
    // The dark-theme variant of the same sample field.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Surface(color = MaterialTheme.colorScheme.background, modifier = Modifier.padding(16.dp)) {
            AppTextField(value = "12.050", onValueChange = {}, label = "PRECIO", isError = false)
        }
    }
}
