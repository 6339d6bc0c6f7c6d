package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

import kotlin.math.roundToLong

private const val MAX_CODIGOS_TARJETA = 3

/**
 * Returns null when there is no price or no positive reference cost, so no margin is shown rather
 * than one built on a zero or unknown cost.
 */
internal fun margenDe(precio: Decimal?, costoReferencia: Decimal?, factor: Decimal): MargenCalculado? {
    if (precio == null || costoReferencia == null || costoReferencia.signum() <= 0) return null
    // The cost for this presentation comes from the reference cost and the factor. A null or
    // non-positive result also yields null, so the markup below never divides by a zero or
    // negative cost.
    val costo = aproxPor(costoReferencia, factor, 4) ?: return null
    if (costo.signum() <= 0) return null
    val ganancia = precio - costo
    // With a zero or negative price the margin on price is reported as 0.0 instead of dividing by
    // the price. The markup still uses the cost, which is positive at this point.
    val margen = if (precio.signum() > 0) margenDePct(ganancia, precio) else 0.0
    val marcUp = margenDePct(ganancia, costo)
    return MargenCalculado(precio, costo, ganancia, margen, marcUp)
}

internal fun Double.porcentaje(): String {
    // Rounds to one decimal, with ties going up. For example 12.34 becomes 12.3, and 12.96 becomes
    // 13.0. A NaN input makes roundToLong throw.
    val redondeado = (this * 10).roundToLong() / 10.0
    // Whole values drop the ".0", so 13.0 prints as "13 %" while 12.3 prints as "12.3 %".
    val texto = if (redondeado == redondeado.toLong().toDouble()) redondeado.toLong().toString()
    else redondeado.toString()
    return "$texto %"
}

@Composable
internal fun SeccionPresentaciones(
    state: ProductoUiState,
    costoReferencia: Decimal?,
    permisos: PermisosDetalleProducto,
    callbacks: PresentacionesCallbacks
) {
    val cs = AppTheme.colorScheme
    val presentaciones = state.detalleActual?.presentaciones.orEmpty()

    // The local type filter starts from the saved default view. It resets whenever that default
    // changes, which discards any pill picked by hand.
    val filtroTipo = remember(state.vistaPresentaciones) { mutableStateOf(state.vistaPresentaciones) }
    val soloActivas = remember { mutableStateOf(true) }
    val mostrarConfig = remember { mutableStateOf(false) }

    // Types are uppercased before distinct(), so types that differ only by case share one pill.
    // The pills compare filtroTipo against these uppercased values.
    val tipos = remember(presentaciones) {
        presentaciones.map { it.tipoPresentacion.uppercase() }.distinct().sorted()
    }
    // Keyed on every filter input, so the list is rebuilt when the type, the active-only flag, the
    // order or the data changes.
    val filtradas = remember(presentaciones, filtroTipo.value, soloActivas.value, state.ordenPresentaciones) {
        filtrarPresentaciones(presentaciones, filtroTipo.value, soloActivas.value, state.ordenPresentaciones)
    }
    // No card is marked as the default while the RENDIMIENTO panel is open.
    val presentacionMarcadaId = state.presentacionId
        .takeIf { state.panelDetalle != ProductoDetallePanel.RENDIMIENTO }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {

        // — Barra de filtros (compacta) —
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant)
                .padding(start = 14.dp, top = 6.dp, end = Dimens.spaceSmall, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {

            // Encabezado: nombre + total de activas
            Column {
                AppText(
                    "Presentaciones",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleSmall
                )
                // Counts over all presentations, not the filtered ones. The label is hidden when
                // the count is zero.
                val activas = presentaciones.count { it.activo }
                if (activas > 0) {
                    AppText(
                        "$activas activas",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall
                    )
                }
            }

            // Pills de tipo y filtro de activas
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                itemVerticalAlignment = Alignment.CenterVertically
            ) {
                val colores = AppTheme.colorScheme
                // Pill "Todos"
                val todosSelected = filtroTipo.value == "TODOS"
                val todosBg = if (todosSelected) colores.primary else colores.surface
                val todosFg = if (todosSelected) colores.onPrimary else colores.onSurfaceVariant
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(todosBg)
                        .clickable { filtroTipo.value = "TODOS" }
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    AppText("Todos", color = todosFg, style = AppTheme.typography.labelSmall)
                }
                tipos.forEach { tipo ->
                    val sel = filtroTipo.value == tipo
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(if (sel) colores.primary else colores.surface)
                            .clickable { filtroTipo.value = tipo }
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        AppText(
                            tipo,
                            color = if (sel) colores.onPrimary else colores.onSurfaceVariant,
                            style = AppTheme.typography.labelSmall
                        )
                    }
                }
                // Pill "Solo activas"
                val soloSel = soloActivas.value
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (soloSel) colores.primary else colores.surface)
                        .clickable { soloActivas.value = !soloSel }
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    AppText(
                        "Solo activas",
                        color = if (soloSel) colores.onPrimary else colores.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall
                    )
                }
            }

            // Botón compacto "Nueva presentación"
            if (permisos.crearPresentaciones) {
                AppTooltip("Nueva presentación") {
                    IconButton(
                        onClick = callbacks.onCrear,
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(cs.primaryContainer)
                    ) {
                        Icon(
                            Icons.Default.Add,
                            contentDescription = "Nueva presentación",
                            tint = cs.onPrimaryContainer,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }

            // Botón de configuración
            AppTooltip("Preferencia de vista") {
                IconButton(
                    onClick = { mostrarConfig.value = true },
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(
                            if (mostrarConfig.value) cs.primaryContainer else cs.surface
                        )
                ) {
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = "Preferencia de vista",
                        tint = if (mostrarConfig.value) cs.onPrimaryContainer else cs.onSurfaceVariant,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }

        // — Contenido —
        if (filtradas.isEmpty()) {
            // Tells "no data at all" apart from "everything filtered out", so the user knows
            // whether clearing the filters would help.
            val msgVacio = if (presentaciones.isEmpty()) {
                "No hay presentaciones registradas."
            } else {
                "Sin resultados con los filtros actuales."
            }
            AppText(
                msgVacio,
                modifier = Modifier.padding(vertical = Dimens.spaceMedium),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall
            )
        } else {
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                // Columns per row by available width. For example 500dp gives 1 column, 800dp
                // gives 2 and 1200dp gives 3.
                val columnas = when {
                    maxWidth < 640.dp -> 1
                    maxWidth < 1000.dp -> 2
                    else -> 3
                }
                // Full-width: `columnas` = nº de cards por fila
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    maxItemsInEachRow = columnas,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                ) {
                    // Each card takes weight(1f) with a 240dp minimum, so cards in a row share its
                    // width. A last row with fewer cards stretches them wider.
                    filtradas.forEach { p: PresentacionProductoResponse ->
                        PresentacionCard(
                            p = p,
                            esPredeterminada = p.id == presentacionMarcadaId,
                            inventarioGestionado = callbacks.inventarioGestionado,
                            permisos = permisos,
                            costoReferencia = costoReferencia,
                            onCrear = callbacks.onCrear,
                            onEditar = callbacks.onEditar,
                            onDetalle = callbacks.onDetalle,
                            onOperacion = callbacks.onOperacion,
                            onToggleActivo = callbacks.onToggleActivo,
                            modifier = Modifier
                                .weight(1f)
                                .widthIn(min = 240.dp)
                        )
                    }
                }
            }
        }
    }

    // — Diálogo de configuración —
    if (mostrarConfig.value) {
        // Saving stores both defaults and also sets the local filter to the chosen view. The view
        // then applies at once, even when the saved value equals the old one and the remember key
        // would not change.
        ConfigPresentacionesDialog(
            selectedVista = state.vistaPresentaciones,
            selectedOrden = state.ordenPresentaciones,
            onClose = { mostrarConfig.value = false },
            onGuardar = { vista, orden ->
                callbacks.onVistaDefault(vista)
                callbacks.onOrdenDefault(orden)
                filtroTipo.value = vista
            }
        )
    }
}
