package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.domain.EtiquetaCombo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Estado de la pill Activo/Inactivo. */
@Composable
fun ComboEstadoPill(activo: Boolean) {
    val cs = AppTheme.colorScheme
    if (activo) {
        // The background is the same color at 12% alpha, so the text keeps the full color over a
        // faint tint. The inactive case mirrors this with the error color.
        SubtleTag("Activo", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
    } else {
        SubtleTag("Inactivo", cs.error.copy(alpha = 0.12f), cs.error)
    }
}

/** Pill neutra con la etiqueta legible del combo. */
@Composable
fun EtiquetaComboChip(etiqueta: String) {
    val cs = AppTheme.colorScheme
    // An etiqueta that EtiquetaCombo does not recognize falls back to the raw string, so the chip
    // still shows something instead of going blank.
    val label = EtiquetaCombo.fromValor(etiqueta)?.label ?: etiqueta
    SubtleTag(label, cs.secondaryContainer, cs.onSecondaryContainer)
}

/** Miniatura de la imagen del combo (thumb) o, si no hay, el ícono de combo. */
@Composable
fun ComboMiniatura(url: String?, nombre: String?, tamano: Dp) {
    val cs = AppTheme.colorScheme
    AppImagenRemota(
        url = url,
        contentDescription = nombre,
        modifier = Modifier
            .size(tamano)
            .clip(AppTheme.shapes.medium) // redondeo (medium)
            .background(cs.surfaceContainerHigh),
        variante = VarianteImagen.THUMB,
        placeholder = {
            Icon(
                Icons.Outlined.ShoppingCart,
                contentDescription = nombre,
                tint = cs.onSurfaceVariant
            )
        }
    )
}

/** Data sintética para previews. */
fun combosEjemplo(): CombosUiState = CombosUiState(
    combos = PageResponse(
        content = listOf(
            ComboListadoResponse(
                1L, "CERRADO", "CMB-0001", "Combo desayuno", "oferta", Decimal("45.00")
            ),
            ComboListadoResponse(
                2L, "ABIERTO", "CMB-0002", "Docena de panes surtidos", null, null, false, null, null, Decimal("24.00")
            ),
            ComboListadoResponse(
                3L, "CERRADO", "CMB-0003", "Kit escolar", "clases", Decimal("120.00"), false
            )
        ),
        totalElements = 3, totalPages = 1, size = 20, isEmpty = false
    ),
    0,
    false,
    true
)

@Preview(name = "Combos tabla", widthDp = 1000, heightDp = 420)
@Composable
private fun CombosTablaPreview() {
    TiendaAppSaaSTheme {
        CombosScreenContent(
            state = combosEjemplo(),
            onBuscarChange = {},
            onLimpiarFiltros = {},
            onCargarMas = {},
            onCambiarTamano = {},
            onCromaKeyChange = {},
            onDetalle = {},
            onEditar = {},
            onActivar = {},
            onDesactivar = {},
            onEliminarInmediato = {},
            onEliminarDesdeBorrador = {},
            onKeepAlive = {},
            onEditarBorrador = {},
            onArchivar = {},
            onCrear = {}
        )
    }
}

/**
 * This preview uses the same data at 640 dp in dark mode, so the narrow width and the dark colors
 * can be checked next to the 1000 dp light preview.
 */
@Preview(name = "Combos tabla oscura compacta", widthDp = 640, heightDp = 420)
@Composable
private fun CombosTablaOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        CombosScreenContent(
            state = combosEjemplo(),
            onBuscarChange = {},
            onLimpiarFiltros = {},
            onCargarMas = {},
            onCambiarTamano = {},
            onCromaKeyChange = {},
            onDetalle = {},
            onEditar = {},
            onActivar = {},
            onDesactivar = {},
            onEliminarInmediato = {},
            onEliminarDesdeBorrador = {},
            onKeepAlive = {},
            onEditarBorrador = {},
            onArchivar = {},
            onCrear = {}
        )
    }
}

/**
 * Mueve el foco de la tabla de combos al renglón [nuevo] (acotado a la lista)
 * y lo desplaza para que quede visible.
 */
private fun CoroutineScope.combosTablaMover(
    items: List<ComboListadoResponse>,
    focoItem: MutableState<Int>,
    listState: LazyListState,
    nuevo: Int
) {
    // An empty list has lastIndex -1, and coerceIn(0, -1) throws on the empty range, so this
    // returns early and leaves the focus unchanged.
    if (items.isEmpty()) return
    // Clamps to the valid rows. With 3 items, 5 becomes 2 and -1 becomes 0, so moving past either
    // end stays on the first or last row.
    focoItem.value = nuevo.coerceIn(0, items.lastIndex)
    // Scrolls to the clamped index, not the raw nuevo. It runs in a coroutine of the receiver
    // scope, so the caller returns without waiting for the scroll.
    launch { listState.mostrarItem(focoItem.value) }
}
