package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

@Preview(name = "Nueva bodega", widthDp = 520, heightDp = 1000)
@Composable
private fun BodegaFormNuevaPreview() {
    TiendaAppSaaSTheme {
        BodegaFormPanel(
            state = BodegaFormState(
                codigo = "BOD001",
                bodegaId = "b1",
                nombre = "Bodega Principal",
                tipo = TipoBodega.CENTRAL.value,
                descripcion = "Bodega central donde ingresan todos los productos",
                ubicacion = "Santiago - Centro"
            ),
            callbacks = BodegaFormCallbacks(
                onBodegaIdChange = {},
                onNombreChange = {},
                onTipoChange = {},
                onDescripcionChange = {},
                onUbicacionChange = {},
                onCancelar = {},
                onGuardar = {}
            )
        )
    }
}

/**
 * Editing starts without a code and with esEdicion set, shown in the dark theme.
 */
@Preview(name = "Editar bodega oscuro", widthDp = 520, heightDp = 1000)
@Composable
private fun BodegaFormEditarPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        BodegaFormPanel(
            state = BodegaFormState(
                bodegaId = "b2",
                nombre = "Bodega Norte",
                tipo = TipoBodega.SUCURSAL.value,
                descripcion = "Bodega para la sucursal norte",
                ubicacion = "Santiago - Norte",
                esEdicion = true
            ),
            callbacks = BodegaFormCallbacks(
                onBodegaIdChange = {},
                onNombreChange = {},
                onTipoChange = {},
                onDescripcionChange = {},
                onUbicacionChange = {},
                onCancelar = {},
                onGuardar = {}
            )
        )
    }
}

/**
 * Disabled while bloqueado, so cancel cannot fire during a blocked state.
 */
@Composable
private fun closeButton(callbacks: BodegaFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCancelar,
        enabled = !bloqueado,
        icon = { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant) }
    )
}

@Composable
private fun closeIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
}

// Read-only fields ignore edits.
private fun sinCambio(value: String) {
}

/**
 * The caller applies the transform to its current state, so concurrent field edits are not
 * overwritten by a stale copy.
 */
private fun codigoChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { codigoState(v, this) }
}

@Composable
private fun tagIcon(cs: ColorScheme) = AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant)

// Codes are kept upper-case; editing the code clears its error.
private fun codigoState(v: String, it: BodegaFormState): BodegaFormState =
    it.copy(codigo = v.uppercase(), errorCodigo = null)

/**
 * Editing the name clears its error right away, so a stale message never sits under new input.
 */
private fun BodegaFormState.nombreChange(v: String) = copy(nombre = v, errorNombre = null)

private fun nombreChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { nombreChange(v) }
}

@Composable
private fun tagIconAlt(cs: ColorScheme) = AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant)

@Composable
private fun warehouseIcon(cs: ColorScheme) = AppIcon(AppIcons.warehouse, null, tint = cs.onSurfaceVariant)

@Composable
private fun categoryIcon(cs: ColorScheme) = AppIcon(AppIcons.category, null, tint = cs.onSurfaceVariant)

/**
 * The form keeps the type's value rather than the enum itself, so state can be built from any
 * TipoBodega. Changing type clears no error.
 */
private fun BodegaFormState.tipoChange(tipo: TipoBodega) = copy(tipo = tipo.value)

private fun tipoChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, tipo: TipoBodega) {
    update { tipoChange(tipo) }
}

@Composable
private fun locationIcon(cs: ColorScheme) = AppIcon(AppIcons.locationOn, null, tint = cs.onSurfaceVariant)

private fun campoTipoAbierto(abierto: MutableState<Boolean>) = abierto.value

/**
 * Writing through the MutableState triggers recomposition of anything reading the open flag.
 */
private fun setCampoTipoAbierto(abierto: MutableState<Boolean>, value: Boolean) {
    abierto.value = value
}

/**
 * Input past 120 characters is cut off, not rejected: a 150-character paste keeps only its first
 * 120. Unlike name edits, this clears no error field.
 */
private fun BodegaFormState.descripcionChange(v: String) = copy(descripcion = v.take(120))

private fun descripcionChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { descripcionChange(v) }
}

/**
 * Location is capped the same way at 255 characters, so a longer paste is silently truncated.
 */
private fun BodegaFormState.ubicacionChange(v: String) = copy(ubicacion = v.take(255))

private fun ubicacionChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { ubicacionChange(v) }
}
