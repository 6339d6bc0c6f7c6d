package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardCapitalization

// Piezas del sistema de diseño que llaman las pantallas de administración (empleados) y que no
// existían en ninguna parte.

/** Tamaño del campo de texto. */
enum class TamanoInput { Compacto, Estandar }

/** Campo de texto con el icono inicial como ImageVector y la capitalización del teclado. */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    leadingIcon: ImageVector,
    singleLine: Boolean = true,
    tamano: TamanoInput = TamanoInput.Estandar,
    minLines: Int = 1,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    autofillId: String? = null,
    enabled: Boolean = true,
    isError: Boolean = false,
) = AppTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    placeholder = placeholder,
    leadingIcon = { AppIcon(leadingIcon, contentDescription = null) },
    singleLine = singleLine,
    minLines = minLines,
    keyboardOptions = KeyboardOptions(capitalization = capitalization),
    enabled = enabled,
    isError = isError,
)

/** Botón de acción destructiva con su texto. */
@Composable
fun AppDestructiveButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    AppButton(onClick = onClick, modifier = modifier, enabled = enabled, destructive = true) { AppText(text) }
