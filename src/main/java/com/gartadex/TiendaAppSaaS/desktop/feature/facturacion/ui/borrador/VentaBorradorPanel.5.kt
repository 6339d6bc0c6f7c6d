package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSugerenciasPopup
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

/**
 * Campo de búsqueda de cliente con su popup de sugerencias y navegación por teclado
 * sobre las sugerencias.
 */
@Composable
private fun BuscadorCliente(
    st: VentaBorradorUiState,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val density = LocalDensity.current
    val sugerencias = st.sugerencias
    // Índice marcado con el teclado; se reinicia cuando cambian las sugerencias
    var marcada by remember(sugerencias) { mutableStateOf(-1) }
    // Popup cerrado por el usuario; se reabre al cambiar el texto buscado
    var descartada by remember(st.clienteBusqueda) { mutableStateOf(false) }
    var ancho by remember { mutableStateOf(0.dp) }
    val listState = rememberLazyListState()

    // Scrolls the marked row into view after each keyboard move. Nothing scrolls while no row is
    // marked (-1).
    LaunchedEffect(marcada) {
        if (marcada >= 0) listState.mostrarItem(marcada)
    }

    // The popup opens for any non-blank text, even with no results, so the empty message can show.
    val abierta = st.clienteBusqueda.isNotBlank() && !descartada

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { ancho = with(density) { it.size.width.toDp() } },
        contentAlignment = androidx.compose.ui.Alignment.TopStart,
    ) {
        AppTextField(
            value = st.clienteBusqueda,
            onValueChange = acciones.onBusquedaCliente,
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { e ->
                    if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when {
                        // Escape: cierra las sugerencias o, si ya están cerradas, limpia la búsqueda
                        e.key == Key.Escape && st.clienteBusqueda.isNotEmpty() -> {
                            // When the popup is open, Escape only hides it. When it is already
                            // hidden, Escape clears the text, and the new search text resets
                            // descartada to false.
                            if (abierta) descartada = true else acciones.onBusquedaCliente("")
                            true
                        }
                        // Only Escape works while the list is empty. Arrow and Enter keys fall
                        // through to the text field instead of being consumed.
                        sugerencias.isEmpty() -> false
                        e.key == Key.DirectionDown -> {
                            descartada = false
                            // Pressing Down from -1 marks the first item and stops at the last
                            // one. Down also reopens a popup that Escape closed.
                            marcada = (marcada + 1).coerceAtMost(sugerencias.lastIndex)
                            true
                        }
                        e.key == Key.DirectionUp -> {
                            // Up never goes back to -1. From -1 or 0 it stays on the first item.
                            marcada = (marcada - 1).coerceAtLeast(0)
                            true
                        }
                        (e.key == Key.Enter || e.key == Key.NumPadEnter) -> {
                            // With nothing marked (-1), Enter picks the first suggestion.
                            // getOrNull makes Enter do nothing when no suggestion is at that
                            // index, and Enter is consumed either way.
                            sugerencias.getOrNull(marcada.coerceAtLeast(0))
                                ?.let(acciones.onSeleccionarCliente)
                            true
                        }
                        else -> false
                    }
                },
            placeholder = "Buscar por nombre, NIT o teléfono…",
            enabled = !st.posListaCargando,
            leadingIcon = {
                Icon(
                    imageVector = LucideIcons.Search,
                    contentDescription = null,
                    tint = AppTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(icono),
                )
            },
        )

        // ancho stays 0.dp until the field has been measured once. Waiting for it keeps the popup
        // from opening at zero width, and the popup takes the field's width.
        if (abierta && ancho > 0.dp) {
            AppSugerenciasPopup(ancho) {
                if (sugerencias.isEmpty()) {
                    AppSugerenciasVacio(mensaje = "No se encontraron clientes")
                } else {
                    androidx.compose.foundation.lazy.LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxWidth().heightIn(max = AppTheme.tamaños.padding4xl + 76.dp),
                    ) {
                        // Rows are keyed by id so each row's state follows its client when the
                        // list changes. Duplicate ids make LazyColumn throw.
                        itemsIndexed(sugerencias, key = { _, s -> s.id }) { idx, sugerencia ->
                            val activa = idx == marcada
                            val bg = if (activa) cs.primary.copy(alpha = 0.14f) else Color.Transparent
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(bg)
                                    .clickable {
                                        acciones.onSeleccionarCliente(sugerencia)
                                        // Clearing the mark after a click keeps an old index from
                                        // being highlighted if the same list is shown again.
                                        marcada = -1
                                    }
                                    .padding(horizontal = espaciado2xs, vertical = espaciadoSm),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(espaciadoSm),
                            ) {
                                Icon(
                                    imageVector = LucideIcons.User,
                                    contentDescription = null,
                                    tint = if (activa) cs.primary else cs.onSurfaceVariant,
                                    modifier = Modifier.size(icono),
                                )
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        text = sugerencia.nombreCompleto,
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            fontWeight = FontWeight.SemiBold,
                                        ),
                                        color = if (activa) cs.primary else cs.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(espaciado2xs)
                                    ) {
                                        // NIT and phone are optional, and each line is left out
                                        // when its value is null.
                                        sugerencia.numeroIdentificacion?.let {
                                            Text(
                                                "NIT: $it",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = cs.onSurfaceVariant,
                                            )
                                        }
                                        sugerencia.telefono?.let {
                                            Text(
                                                "Tel: $it",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = cs.onSurfaceVariant,
                                            )
                                        }
                                    }
                                }
                            }
                            HorizontalDivider(color = cs.outlineVariant.copy(alpha = 0.22f))
                        }
                    }
                }
            }
        }
    }
}
