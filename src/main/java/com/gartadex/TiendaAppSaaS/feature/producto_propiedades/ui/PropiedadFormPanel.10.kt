package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.colorDesdeHex
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// A blank key is stored as null.
private fun propiedadFormStateConClave(clave: String?, estado: PropiedadFormState): PropiedadFormState =
    estado.copy(clave = clave?.takeIf { it.isNotBlank() })

/**
 * Saves the key, with blank stored as null, then closes the icon selector, so choosing a key or
 * clearing it always dismisses the picker.
 */
private fun actualizarClave(
    update: ((PropiedadFormState) -> PropiedadFormState) -> Unit,
    mostrarSelectorIcono: MutableState<Boolean>,
    clave: String?,
) {
    update { estado -> propiedadFormStateConClave(clave, estado) }
    mostrarSelectorIcono.value = false
}

@Composable
private fun ColorSwatch(
    opcion: OpcionChipUi,
    cs: ColorScheme,
    enabled: Boolean,
    onColorClick: () -> Unit,
) {
    // colorDesdeHex can return null, and then the swatch is drawn in surfaceVariant.
    val colorOpcion = colorDesdeHex(opcion.colorRgba)
    // The clip comes before clickable, so the press ripple stays inside the circle and does not
    // fill the square bounds.
    Box(
        modifier = Modifier
            .size(22.dp)
            .clip(CircleShape)
            .background(colorOpcion ?: cs.surfaceVariant, CircleShape)
            .border(1.dp, cs.outline, CircleShape)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onColorClick),
    )
}

@Composable
private fun SubirButton(onSubir: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = onSubir, enabled = enabled) {
        AppIcon(
            AppIcons.expandLess,
            "Subir",
            modifier = Modifier.size(20.dp),
            tint = cs.primary,
        )
    }
}

@Composable
private fun BajarButton(onBajar: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = onBajar, enabled = enabled) {
        AppIcon(AppIcons.expandMore, "Bajar", modifier = Modifier.size(20.dp), tint = cs.primary)
    }
}

@Composable
private fun QuitarButton(
    onQuitar: () -> Unit,
    enabled: Boolean,
    opcion: OpcionChipUi,
    cs: ColorScheme,
) {
    AppIconButton(onClick = onQuitar, enabled = enabled) {
        AppIcon(
            AppIcons.close,
            "Quitar ${opcion.valor}",
            modifier = Modifier.size(18.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

@Composable
private fun SellIcon(cs: ColorScheme) {
    AppIcon(AppIcons.sell, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun AgregarButton(onAgregar: () -> Unit, enabled: Boolean, input: String) {
    // The button stays disabled while the input is blank, even if the form is enabled.
    AppButton(
        onClick = onAgregar,
        enabled = enabled && input.isNotBlank(),
    ) {
        Text("Agregar")
    }
}

/**
 * When the form is disabled the tap is ignored and the editing state is left as it is.
 */
private fun onEditarOpcion(enabled: Boolean, opcion: OpcionChipUi, editando: MutableState<OpcionChipUi?>) {
    if (enabled) editando.value = opcion
}

private fun onEditarColor(enabled: Boolean, opcion: OpcionChipUi, editandoColor: MutableState<OpcionChipUi?>) {
    if (enabled) editandoColor.value = opcion
}

private fun onSwitchChecked(enabled: Boolean, onCheckedChange: (Boolean) -> Unit, checked: Boolean) {
    if (enabled) onCheckedChange(checked)
}

/**
 * The callback gets the option before editando is cleared, and clearing it closes the rename
 * editor.
 */
private fun onRenombrarConfirmado(onRenombrar: (OpcionChipUi, String) -> Unit, opcion: OpcionChipUi, editando: MutableState<OpcionChipUi?>, nuevo: String) {
    onRenombrar(opcion, nuevo)
    editando.value = null
}

private fun accionTecladoAgregar(onAgregar: () -> Unit, keyboardScope: KeyboardActionScope) {
    onAgregar()
}
