package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption

/**
 * Both previews apply only the theme, with empty content.
 */
@Preview(name = "Ítems de la revisión", widthDp = 540, heightDp = 900)
@Composable
private fun ConteoItemFilaPreview() {
    TiendaAppSaaSTheme { }
}

@Preview(name = "Ítems de la revisión oscuro", widthDp = 540, heightDp = 900)
@Composable
private fun ConteoItemFilaOscuroPreview() {
    TiendaAppSaaSTheme(modo = ThemeMode.DARK) { }
}

// Lectura y escritura del estado abierto/cerrado del menú del ítem.
private fun leerAbierto(abierto: MutableState<Boolean>): Boolean = abierto.value
private fun escribirAbierto(abierto: MutableState<Boolean>, valor: Boolean) {
    abierto.value = valor
}

@Composable
private fun ConteoItemContexto.iconoMenuOpciones(cs: ColorScheme) {
    AppIcon(AppIcons.MoreVert, "Opciones", Modifier.size(18.dp), cs.onSurfaceVariant)
}

@Composable
private fun ConteoItemContexto.botonMenuOpciones(abierto: MutableState<Boolean>, cs: ColorScheme) {
    // Abre el menú de opciones del ítem.
    val onClick = remember { { escribirAbierto(abierto, true) } }
    // Disabled while bloqueado is true, so the menu cannot be opened then.
    AppIconButton(onClick = onClick, enabled = !bloqueado) { iconoMenuOpciones(cs) }
}

/**
 * Closes the menu before running the option's action, so the menu is already marked closed when
 * that action runs.
 */
private fun AppMenuOption.cerrarYEjecutar(abierto: MutableState<Boolean>) {
    escribirAbierto(abierto, false)
    onClick()
}

@Composable
private fun iconoEliminarRegistro(cs: ColorScheme) {
    AppIcon(AppIcons.DeleteOutline, "Eliminar registro", Modifier.size(16.dp), cs.onSurfaceVariant)
}

@Composable
private fun ConteoItemContexto.botonEliminarRegistro(
    acciones: ConteoItemAcciones,
    reg: ConteoRegistroResponse,
    cs: ColorScheme,
) {
    // Keyed on acciones and reg so the cached lambda is rebuilt when either changes; without the
    // keys, a row reused for another record would still delete the first one it captured.
    val onClick = remember(acciones, reg) { { acciones.onEliminarRegistro(reg) } }
    // Same lock as the menu button: no deletion while bloqueado is true.
    AppIconButton(onClick = onClick, enabled = !bloqueado) { iconoEliminarRegistro(cs) }
}
