/*
 * Renders the side panel for one warehouse's detail from a BodegasUiState. The panel has a fixed
 * header row (identity block or generic title, reload, an optional options menu, close) and a body
 * that shows a full error view, shimmer placeholders or a scrollable sheet. The detail flows from
 * state.detalle, but only when its id matches state.selectedId, into Encabezado and FichaBodega.
 * User actions leave only through the BodegaDetalleCallbacks lambdas, and opcionesBodega builds
 * the menu entries from permissions, warehouse type and whether an action is running. Two previews
 * render the same sample in the light and dark themes.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Contenido del detalle de una bodega: un header con acciones (más opciones,
 * recargar y cerrar) y la ficha de la bodega dividida en secciones.
 */

internal val permisosEjemplo = PermisosBodega(editar = true, eliminar = true)

/**
 * Stateless apart from the menu's open flag and the scroll position; everything else comes from
 * state, callbacks and permisos, so the caller must recompose it with a new state for anything to
 * change.
 */
@Composable
fun BodegaDetalleContent(
    state: BodegasUiState,
    callbacks: BodegaDetalleCallbacks,
    permisos: PermisosBodega,
    modifier: Modifier = Modifier,
) {
    // Read once from the theme and reused by the header icons, the fallback title and the sheet.
    val cs = AppTheme.colorScheme

    // Solo mostramos el detalle si corresponde al seleccionado; al cambiar de
    // selección aparecen los placeholders hasta que el backend responde.
    val data = state.detalle?.takeIf { it.id == state.selectedId }

    // Header and body stack vertically; the header sits outside the scrolling column, so it stays
    // put while the sheet scrolls.
    Column(modifier = modifier) {
        // Header fijo con acciones.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceMedium,
                    top = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The weight makes this box take all width left after the fixed-size buttons, so the
            // buttons stay at the right edge and a long name is ellipsized inside Encabezado
            // instead of pushing them off.
            Box(modifier = Modifier.weight(1f)) {
                // data is null both on the first load and right after the selection changes (the
                // old detalle no longer matches selectedId), so the generic title covers both
                // cases.
                if (data != null) {
                    Encabezado(data = data)
                } else {
                    AppText(
                        text = "Detalle de la bodega",
                        style = AppTheme.typography.titleLarge,
                        color = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Disabled while isDetalleLoading, so this button cannot start a second reload while
            // one is still running; the error views below offer the same onRecargar callback.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Recargar",
                onClick = callbacks.onRecargar,
                enabled = !state.isDetalleLoading,
            )
            // Without edit or delete permission the button is not composed at all; opcionesBodega
            // would return an empty list in that case anyway, since every entry needs one of the
            // two.
            if (permisos.editar || permisos.eliminar) {
                Box {
                    // The flag lives inside this Box, so it resets to closed whenever the Box
                    // leaves composition, for example when both permissions are revoked.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(text = "Más opciones") {
                        // Opening is only possible once a matching detail is loaded, because the
                        // menu entries need its fields.
                        AppIconButton(
                            onClick = { abierto = true },
                            enabled = data != null,
                        ) {
                            AppIcon(
                                icono = AppIcons.moreVert,
                                contentDescription = "Más opciones",
                                tint = cs.onSurfaceVariant,
                            )
                        }
                    }
                    // If the selection changes while the menu is open, data turns null and the
                    // menu receives an empty list rather than actions for the previous warehouse.
                    AppDropdownMenu(
                        expanded = abierto,
                        onDismiss = { abierto = false },
                        options = if (data == null) {
                            emptyList()
                        } else {
                            // Any non-null accionEnCursoId disables every entry; the id itself is
                            // not compared with this warehouse, so an action on any warehouse
                            // blocks the menu.
                            opcionesBodega(
                                detalle = data,
                                permisos = permisos,
                                accionEnCurso = state.accionEnCursoId != null,
                                callbacks = callbacks,
                            )
                        },
                    )
                }
            }
            // Close is always enabled, even during loading or after an error, so the panel can be
            // dismissed in any state.
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(onClick = callbacks.onCerrar) {
                    AppIcon(
                        icono = AppIcons.close,
                        contentDescription = "Cerrar",
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
        }

        // Barra fina de progreso mientras refresca el detalle con datos ya visibles.
        if (data != null && state.isDetalleLoading) {
            // Shown only over data that is already visible; with no data the shimmer blocks below
            // signal the loading instead.
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        when {
            // Branch order matters: an error replaces the whole body only when there is nothing to
            // show; with data present, the error appears inline in the last branch.
            data == null && state.detalleError != null -> {
                ErrorStateView(
                    description = state.detalleError,
                    onRefresh = callbacks.onRecargar,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // No matching data and no error means a load is pending or the detail belongs to
            // another id, so three fixed-height placeholders fill the space.
            data == null -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    ShimmerBlock(height = 160.dp)
                    ShimmerBlock(height = 110.dp)
                    ShimmerBlock(height = 80.dp)
                }
            }

            else -> {
                // verticalScroll comes before padding, so the padding is part of the scrolled
                // content and the doubled bottom space is reachable at the end of the sheet.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = Dimens.spaceExtraLarge,
                            end = Dimens.spaceExtraLarge,
                            bottom = Dimens.spaceExtraLarge * 2,
                        ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Aviso no bloqueante cuando el refresco falló pero la info anterior se deja leer.
                    state.detalleError?.let { error ->
                        ErrorSeccionView(
                            mensaje = error,
                            onReintentar = callbacks.onRecargar,
                            reintentando = state.isDetalleLoading,
                        )
                    }
                    // Reached only when data is non-null, so the sheet never has to handle a
                    // missing detail.
                    FichaBodega(data = data)
                }
            }
        }
    }
}

/** Acciones contextuales del menú “más opciones” según permisos y estado. */
fun opcionesBodega(
    detalle: BodegaDetalleResponse,
    permisos: PermisosBodega,
    accionEnCurso: Boolean,
    callbacks: BodegaDetalleCallbacks,
): List<AppMenuOption> {
    // Only the SALA_VENTAS type can be offered as principal; any other string that TipoBodega.from
    // maps differently keeps that entry out.
    val puedeSerPrincipal = TipoBodega.from(detalle.tipoBodega) == TipoBodega.SALA_VENTAS
    // Entries are added in a fixed order: edit, mark as principal, activate or deactivate, delete.
    // For example, an active SALA_VENTAS warehouse that is not principal, with editar true and
    // eliminar false, yields Editar, Marcar como principal and Desactivar.
    return buildList {
        if (permisos.editar) {
            add(
                AppMenuOption(
                    label = "Editar",
                    icon = AppIcons.edit,
                    onClick = callbacks.onEditar,
                    enabled = !accionEnCurso,
                ),
            )
        }
        // All three conditions must hold; an already principal warehouse gets no entry, so the
        // menu never offers to mark it again.
        if (!detalle.esPrincipal && permisos.editar && puedeSerPrincipal) {
            add(
                AppMenuOption(
                    label = "Marcar como principal",
                    icon = AppIcons.star,
                    onClick = callbacks.onMarcarPrincipal,
                    enabled = !accionEnCurso,
                ),
            )
        }
        // Exactly one of Activar or Desactivar is added, chosen by the current activo flag, and
        // neither appears without edit permission.
        if (permisos.editar) {
            if (detalle.activo) {
                add(
                    AppMenuOption(
                        label = "Desactivar",
                        icon = AppIcons.block,
                        onClick = callbacks.onDesactivar,
                        enabled = !accionEnCurso,
                    ),
                )
            } else {
                add(
                    AppMenuOption(
                        label = "Activar",
                        icon = AppIcons.checkCircle,
                        onClick = callbacks.onActivar,
                        enabled = !accionEnCurso,
                    ),
                )
            }
        }
        // Deletion depends only on the eliminar permission, not on activo or esPrincipal; like the
        // rest, it is disabled while an action is running.
        if (permisos.eliminar) {
            add(
                AppMenuOption(
                    label = "Eliminar",
                    icon = AppIcons.deleteOutline,
                    onClick = callbacks.onEliminar,
                    enabled = !accionEnCurso,
                ),
            )
        }
    }
}

/**
 * Bloque de identidad del header: ícono + nombre + (código · principal).
 */
@Composable
private fun Encabezado(data: BodegaDetalleResponse) {
    // Colors and typography are read once and shared by the icon badge and both text lines.
    val cs = AppTheme.colorScheme
    val typo = AppTheme.typography
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 44 dp rounded square on primaryContainer holds a 22 dp icon, centered by
        // contentAlignment.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                icono = AppIcons.warehouse,
                modifier = Modifier.size(22.dp),
                tint = cs.onPrimaryContainer,
            )
        }
        // Name on top and the code with the optional principal marker below, 2 dp apart.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = data.nombre,
                style = typo.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Limited to one line but with no overflow setting, so a long code is cut at the
                // edge instead of ending in an ellipsis.
                AppText(
                    text = data.codigo,
                    style = typo.bodySmall,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // The marker is added only for the principal warehouse; otherwise the row shows
                // just the code.
                if (data.esPrincipal) {
                    AppText(
                        text = "Principal",
                        style = typo.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Ficha de la bodega dividida por **secciones**: información básica (código,
 * nombre, tipo, ubicación, descripción), configuración (estado, principal,
 * permite venta directa) y auditoría cuando hay fechas.
 */
@Composable
private fun FichaBodega(data: BodegaDetalleResponse) {
    val cs = AppTheme.colorScheme

    // Identity fields come first; code, name and type always render, and the two free-text fields
    // only when they have content.
    SeccionCliente(
        icon = AppIcons.warehouse,
        titulo = "Información básica",
        subtitulo = "Datos de identificación",
    ) {
        InfoFila(label = "Código", valor = data.codigo, icon = AppIcons.tag)
        InfoFila(label = "Nombre", valor = data.nombre, icon = AppIcons.warehouse)
        // The raw tipoBodega string goes through TipoBodega.from so the row shows the enum's label
        // rather than the backend value.
        InfoFila(
            label = "Tipo",
            valor = TipoBodega.from(data.tipoBodega).label,
            icon = AppIcons.category,
        )
        // Null, empty or whitespace-only values skip the row entirely instead of showing a blank
        // value.
        data.ubicacion?.takeIf { it.isNotBlank() }?.let {
            InfoFila(label = "Ubicación", valor = it, icon = AppIcons.locationOn)
        }
        data.descripcion?.takeIf { it.isNotBlank() }?.let {
            InfoFila(label = "Descripción", valor = it, icon = AppIcons.description)
        }
    }

    SeccionCliente(
        icon = AppIcons.settings,
        titulo = "Configuración",
        subtitulo = "Estado y permisos",
    ) {
        // The state text and its color follow the same flag: success green for active, the theme's
        // error color for inactive.
        InfoFila(
            label = "Estado",
            valor = if (data.activo) "Activa" else "Inactiva",
            valorColor = if (data.activo) cs.getSuccessGreen() else cs.error,
            icon = AppIcons.checkCircle,
        )
        InfoFila(
            label = "Principal",
            valor = if (data.esPrincipal) "Sí" else "No",
            icon = AppIcons.star,
        )
        InfoFila(
            label = "Permite venta directa",
            valor = if (data.permiteVentaDirecta) "Sí" else "No",
            icon = AppIcons.store,
        )
    }

    // The audit section appears only if at least one date has text; each row then checks its own
    // date again, so a warehouse with only fechaCreacion shows a single row.
    if (!data.fechaCreacion.isNullOrBlank() || !data.fechaActualizacion.isNullOrBlank()) {
        SeccionCliente(
            icon = AppIcons.calendarToday,
            titulo = "Auditoría",
            subtitulo = "Fechas y registro",
        ) {
            // Non-blank strings are passed straight to formatFechaLarga; this code does not parse
            // or validate the date itself.
            data.fechaCreacion?.takeIf { it.isNotBlank() }?.let {
                InfoFila(
                    label = "Fecha de creación",
                    valor = formatFechaLarga(it),
                    icon = AppIcons.calendarToday,
                )
            }
            data.fechaActualizacion?.takeIf { it.isNotBlank() }?.let {
                InfoFila(
                    label = "Última actualización",
                    valor = formatFechaLarga(it),
                    icon = AppIcons.update,
                )
            }
        }
    }
}

/**
 * Bodega de ejemplo para las vistas previas del detalle.
 */
fun bodegaDetalleEjemplo(): BodegaDetalleResponse =
    BodegaDetalleResponse(
        id = 1L,
        codigo = "BOD-01",
        nombre = "Tienda principal",
        tipoBodega = "SALA_VENTAS",
        activo = true,
        esPrincipal = true,
        permiteVentaDirecta = true,
        ubicacion = "Planta baja local 1",
        descripcion = "Sala de ventas con el stock de exhibición.",
        fechaCreacion = "2026-01-15T10:30:00",
        fechaActualizacion = "2026-09-20T14:00:00",
    )

/**
 * Uses the default theme, with full permissions and no loading or error, so the header, the menu
 * button and the full sheet all render.
 */
@Preview(name = "Detalle de bodega", widthDp = 520, heightDp = 800)
@Composable
private fun BodegaDetallePreview() {
    // selectedId 1L matches the sample's id 1L, so data is non-null and the sheet appears; any
    // other selectedId would show the shimmer placeholders instead.
    TiendaAppSaaSTheme {
        BodegaDetalleContent(
            state = BodegasUiState(
                selectedId = 1L,
                detalle = bodegaDetalleEjemplo(),
            ),
            callbacks = BodegaDetalleCallbacks(
                onEditar = {}, onActivar = {}, onDesactivar = {},
                onMarcarPrincipal = {}, onEliminar = {}, onRecargar = {}, onCerrar = {},
            ),
            permisos = permisosEjemplo,
        )
    }
}

@Preview(name = "Detalle de bodega oscuro", widthDp = 520, heightDp = 800)
@Composable
private fun BodegaDetalleOscuroPreview() {
    // Same state as the light preview with ThemeMode.DARK, to check colors such as the success
    // green and the icon badge on a dark surface.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        BodegaDetalleContent(
            state = BodegasUiState(
                selectedId = 1L,
                detalle = bodegaDetalleEjemplo(),
            ),
            callbacks = BodegaDetalleCallbacks(
                onEditar = {}, onActivar = {}, onDesactivar = {},
                onMarcarPrincipal = {}, onEliminar = {}, onRecargar = {}, onCerrar = {},
            ),
            permisos = permisosEjemplo,
        )
    }
}
