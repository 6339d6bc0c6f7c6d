/*
 * Renders the detail panel for one money source and chooses among a permission-denied view, a full
 * error view, a shimmer placeholder and the loaded sheet, based on the state and permissions it
 * receives. FuenteDetalleContent accepts the detail only when its id matches the selected id. It
 * builds a header with reload, a management dropdown and close, then hands the loaded response to
 * FichaFuente. FichaFuente composes the balance card, three quick-action tiles drawn by
 * AccionFuente, and the information, operation and audit sections. Every user action leaves
 * through the callbacks object, and the preview functions feed the sample data through that same
 * entry point in light and dark themes.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.PermisoDenegadoView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/** Permisos de ejemplo compartidos por los Preview. */
private val permisosEjemplo = PermisosDetalleFuente(
    verDetalle = true, fila = FuenteFilaPermisos(true, true),
    verMovimiento = true, crearMovimiento = true, cerrarDia = false,
)

/**
 * Panel de detalle de una fuente: encabezado con tipo, tarjeta de saldo disponible, acciones rápidas
 * con permiso, información, operación y auditoría, más los estados shimmer / error / permiso denegado.
 * Sin top-bar (el cerrar/recargar viven en el encabezado).
 */
@Composable
fun FuenteDetalleContent(
    state: FuentesUiState,
    callbacks: FuenteDetalleCallbacks,
    permisos: PermisosDetalleFuente,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme

    // The permission check runs before any state is read, and the early return means no header,
    // reload button or close tooltip is drawn. Only the denied view with its own close action is
    // shown.
    if (!permisos.verDetalle) {
        PermisoDenegadoView(onCerrar = callbacks.onCerrar, modifier = modifier)
        return
    }

    // The detail counts as loaded only when something is selected and the stored detail carries
    // that same id. For example, selectedId = 5 with a stored detail of id 3 gives null, so the
    // panel shows the shimmer instead of the other source's data.
    val data = state.detalle?.takeIf { state.selectedId != null && it.id == state.selectedId }

    Column(modifier = modifier) {
        // Encabezado: título + recargar/menú/cerrar.
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge,
                end = Dimens.spaceMedium, bottom = Dimens.spaceLarge,
            ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Giving the title box weight 1f makes it take the leftover width, which keeps the
            // reload, menu and close buttons pinned to the end of the row.
            Box(modifier = Modifier.weight(1f)) {
                // Until a matching detail exists, a generic title stands in for the icon, name and
                // code header.
                if (data != null) Encabezado(data)
                else AppText(
                    "Detalle de la fuente", color = cs.onSurface,
                    style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
                )
            }
            // The button is disabled while isDetalleLoading is true, so it cannot start another
            // reload until the current one finishes.
            AppToolbarButton(
                label = "Recargar", icon = AppIcons.refresh, onClick = callbacks.onRecargar,
                enabled = !state.isDetalleLoading,
            )
            // Menú de gestión (editar/activar/desactivar/crear caja física).
            Box {
                // The open flag is remembered inside this Box, so it belongs to this panel
                // instance and starts closed whenever the Box first enters composition.
                var menuAbierto by remember { mutableStateOf(false) }
                AppTooltip(text = "Más opciones") {
                    // Because the button is disabled while data is null, the menu cannot open
                    // before the detail is loaded.
                    AppIconButton(onClick = { menuAbierto = true }, enabled = data != null) {
                        AppIcon(AppIcons.moreVert, "Más opciones", tint = cs.onSurfaceVariant)
                    }
                }
                // The create-physical-box decision uses the list row with the same id, not the
                // detail response, because its type, active flag and tieneCajaFisicaAsociada come
                // from the row. fila is null when data is null or the id is not in state.items.
                val fila = state.items.firstOrNull { data != null && it.id == data.id }
                // A null activa is treated the same as false.
                val estaActiva = data?.activa == true
                // cambiandoEstado becomes true when any source is changing state, not only the one
                // shown here. onCrearCajaFisica receives null when there is no list row or
                // puedeCrearCaja rejects it.
                AppDropdownMenu(
                    expanded = menuAbierto,
                    onDismiss = { menuAbierto = false },
                    options = opcionesFuente(
                        activa = estaActiva,
                        permisos = permisos.fila,
                        cambiandoEstado = state.cambiandoEstadoId != null,
                        onVer = null,
                        onEditar = callbacks.onEditar,
                        onActivar = callbacks.onActivar,
                        onDesactivar = callbacks.onDesactivar,
                        // Solo si la fuente de la lista admite crear su caja física.
                        onCrearCajaFisica = fila
                            ?.takeIf { puedeCrearCaja(it.tipoFuente, it.activa, it.tieneCajaFisicaAsociada) }
                            ?.let { callbacks.onCrearCajaFisica },
                    ),
                )
            }
            // Close stays enabled in every state, including loading and error.
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(onClick = callbacks.onCerrar) {
                    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }

        // The linear bar appears only on a reload over data already on screen. On a first load
        // data is null, and the shimmer placeholder covers that case instead.
        if (data != null && state.isDetalleLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        // The branches are checked in order. With no data and an error, the full error view
        // replaces the body. With no data and no error, the shimmer shows. With data present, the
        // sheet renders and any error becomes an inline banner above it.
        when {
            data == null && state.detalleError != null -> ErrorStateView(
                description = state.detalleError, onRefresh = callbacks.onRecargar, modifier = Modifier.fillMaxSize(),
            )
            data == null -> Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Four placeholder blocks of fixed heights fill the body while nothing matching is
                // loaded.
                ShimmerBlock(height = 84.dp); ShimmerBlock(height = 80.dp)
                ShimmerBlock(height = 160.dp); ShimmerBlock(height = 140.dp)
            }
            else -> Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // An error that arrives while data is already present keeps the old sheet visible.
                // isRetrying follows isDetalleLoading, so the banner reflects a retry in progress.
                if (state.detalleError != null) {
                    ErrorSeccionView(message = state.detalleError, onRetry = callbacks.onRecargar, isRetrying = state.isDetalleLoading)
                }
                FichaFuente(data, permisos, callbacks)
            }
        }
    }
}

/** Encabezado con ícono del tipo, nombre, código y etiqueta del tipo. */
@Composable
private fun Encabezado(data: FuenteDineroResponse) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    val tipo = TipoFuente.from(data.tipoFuente)
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(44.dp).clip(AppTheme.shapes.large).background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The type icon has a null content description because the type label is already shown
            // as text beside it.
            AppIcon(iconoTipoFuente(tipo), null, Modifier.size(22.dp), tint = cs.onPrimaryContainer)
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The name is limited to one ellipsized line, so a long name cannot grow the header or
            // push the code row down.
            AppText(
                text = data.nombre, color = cs.onSurface, style = ty.titleLarge,
                fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(text = data.codigo, color = cs.onSurface, style = ty.bodySmall, fontWeight = FontWeight.SemiBold, maxLines = 1)
                AppText(text = tipo.etiqueta, color = cs.onSurfaceVariant, style = ty.bodySmall, maxLines = 1)
            }
        }
    }
}

/** Secciones de la ficha a partir del response ya cargado. */
@Composable
private fun FichaFuente(data: FuenteDineroResponse, permisos: PermisosDetalleFuente, callbacks: FuenteDetalleCallbacks) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    // The raw tipoFuente string is mapped once here and reused for the "Tipo" row and the
    // bank-only commission row.
    val tipo = TipoFuente.from(data.tipoFuente)

    // 1) Tarjeta de saldo disponible.
    Row(
        modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
            .background(cs.primaryContainer).padding(20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppIcon(AppIcons.accountBalanceWallet, null, Modifier.size(36.dp), tint = cs.primary)
        Column(modifier = Modifier.weight(1f)) {
            AppText("Saldo disponible", color = cs.onPrimaryContainer, style = ty.labelMedium)
            // A null saldoActual is shown as Decimal.ZERO formatted with the currency symbol, so
            // the card never renders empty.
            AppText(
                text = (data.saldoActual ?: Decimal.ZERO).formatCurrencyWithSymbol(),
                color = cs.onPrimaryContainer, style = ty.headlineMedium.merge(TNUM), fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }

    // 2) Acciones rápidas (habilitadas o atenuadas según permiso).
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // Each tile gets weight 1f, so the three tiles share the row width equally. Each tile's
        // permission flag controls its enabled look, lock icon and tooltip.
        AccionFuente(AppIcons.history, "Historial", permisos.verMovimiento, callbacks.onHistorial, Modifier.weight(1f))
        AccionFuente(AppIcons.swapHoriz, "Movimiento", permisos.crearMovimiento, callbacks.onMovimiento, Modifier.weight(1f))
        AccionFuente(AppIcons.nightsStay, "Cierre", permisos.cerrarDia, callbacks.onCierre, Modifier.weight(1f))
    }

    // 3) Información general.
    SeccionCliente(AppIcons.category, "Información", "Estado, tipo y cuenta contable") {
        // A null activa reads as "Inactiva" and uses the error color, the same result as an
        // explicit false.
        InfoFila(
            AppIcons.checkCircle, "Estado", if (data.activa == true) "Activa" else "Inactiva",
            valueColor = if (data.activa == true) cs.successGreen else cs.error,
        )
        InfoFila(AppIcons.category, "Tipo", tipo.etiqueta)
        // The commission row appears only for the BANCO type. A null percentage is replaced by
        // Decimal.ZERO before it is put into the string.
        if (tipo == TipoFuente.BANCO) InfoFila(AppIcons.percent, "Comisión POS", "${data.porcentajeComision ?: Decimal.ZERO} %")
        // A blank string is handled like null, so the row is left out instead of showing an empty
        // value. The same rule applies to the description below it.
        data.nombreCuentaContable?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.accountBalance, "Cuenta contable", it) }
        data.descripcion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.description, "Descripción", it) }
    }

    // 4) Operación.
    SeccionCliente(AppIcons.settings, "Operación", "Permisos de movimientos y conciliación") {
        // Each flag is nullable, and null displays as "No", the same as false.
        InfoFila(AppIcons.trendingUp, "Permite ingresos", if (data.permiteIngresos == true) "Sí" else "No")
        InfoFila(AppIcons.trendingDown, "Permite egresos", if (data.permiteEgresos == true) "Sí" else "No")
        InfoFila(AppIcons.sync, "Requiere conciliación", if (data.requiereConciliacion == true) "Sí" else "No")
    }

    // 5) Auditoría (solo si hay algún dato de auditoría).
    val hayAuditoria = listOf(data.creadoPorNombre, data.fechaCreacion, data.actualizadoPorNombre, data.fechaActualizacion)
        .any { !it.isNullOrBlank() }
    // The whole audit card is skipped when all four fields are null or blank. For example, if only
    // fechaCreacion is set, the card appears with just the creation-date row.
    if (hayAuditoria) {
        SeccionCliente(AppIcons.adminPanelSettings, "Auditoría", "Registro de creación y modificación") {
            data.creadoPorNombre?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.personAdd, "Creado por", it) }
            // The raw date string goes to formatFechaLarga only after the blank check, so an empty
            // value never reaches the formatter.
            data.fechaCreacion?.takeIf { it.isNotBlank() }?.let {
                InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(it))
            }
            data.actualizadoPorNombre?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.manageAccounts, "Actualizado por", it) }
            data.fechaActualizacion?.takeIf { it.isNotBlank() }?.let {
                InfoFila(AppIcons.update, "Última actualización", formatFechaLarga(it))
            }
        }
    }
}

/** Tile de acción rápida con estado: habilitado/deshabilitado tonal + tooltip "Sin permiso". */
@Composable
private fun AccionFuente(
    icono: ImageVector,
    label: String,
    tienePermiso: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // One interaction source is shared by appHover and clickable, so the hover effect responds to
    // the same pointer interactions the click uses. It is remembered so it survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    // The tile is built as a lambda so the same content can be drawn bare or wrapped in a tooltip.
    // Without permission it is dimmed to alpha 0.55, and hover, pointer and click are all turned
    // off through the same flag.
    val contenido: @Composable () -> Unit = {
        Column(
            modifier = modifier.height(80.dp).clip(AppTheme.shapes.large)
                .background(cs.secondaryContainer)
                .border(1.dp, cs.outlineVariant, AppTheme.shapes.large)
                .let { if (tienePermiso) it else it.alpha(0.55f) }
                .appHover(enabled = tienePermiso, interactionSource = interaction)
                .desktopPointer(tienePermiso)
                .clickable(
                    interactionSource = interaction, indication = null,
                    enabled = tienePermiso, onClick = onClick,
                )
                .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Without permission the lock icon replaces the action's icon, while the label stays
            // the same.
            AppIcon(
                imageVector = if (tienePermiso) icono else AppIcons.lock,
                contentDescription = null, modifier = Modifier.size(Dimens.iconSize),
                tint = cs.onSecondaryContainer,
            )
            Spacer(Modifier.height(6.dp))
            AppText(
                text = label, color = cs.onSecondaryContainer, style = AppTheme.typography.labelSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
    // The "Sin permiso" tooltip wraps only the disabled tile. Tiles the user is allowed to use get
    // no tooltip.
    if (tienePermiso) contenido() else AppTooltip(text = "Sin permiso") { contenido() }
}

/** Datos estáticos de ejemplo para los Preview. */
fun fuenteDetalleEjemplo(): FuenteDineroResponse = FuenteDineroResponse(
    id = 1, codigo = "BANCO_BI", nombre = "Banco Industrial",
    tipoFuente = "BANCO", saldoActual = Decimal("45820.50"), activa = true,
    permiteIngresos = true, permiteEgresos = true, porcentajeComision = Decimal("3.5"),
    requiereConciliacion = true, descripcion = "Cuenta monetaria para depósitos y cobros con tarjeta.",
    nombreCuentaContable = "Bancos", creadoPorNombre = "Admin Principal",
    actualizadoPorNombre = "Juan Pérez",
    fechaCreacion = "2026-01-15T10:30:00", fechaActualizacion = "2026-09-20T14:00:00",
)

/**
 * This preview shows the loaded light-theme sheet using the sample bank source and
 * permisosEjemplo. In that permission set cerrarDia is false, so the "Cierre" tile appears locked.
 */
@Preview(name = "Detalle de fuente", widthDp = 520, heightDp = 1000)
@Composable
private fun FuenteDetallePreview() {
    TiendaAppSaaSTheme {
        val fuente = fuenteDetalleEjemplo()
        // selectedId is set to the sample's id so the id match in FuenteDetalleContent accepts the
        // detail. Without it data would be null and the shimmer would render.
        FuenteDetalleContent(
            state = FuentesUiState(selectedId = fuente.id, detalle = fuente),
            callbacks = FuenteDetalleCallbacks(
                onRecargar = {}, onCerrar = {}, onEditar = {}, onActivar = {}, onDesactivar = {},
                onCrearCajaFisica = {}, onHistorial = {}, onMovimiento = {}, onCierre = {},
            ),
            permisos = permisosEjemplo,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/**
 * This is the same scenario in the dark theme, useful for checking container, success and error
 * colors against a dark background.
 */
@Preview(name = "Detalle de fuente oscuro", widthDp = 520, heightDp = 1000)
@Composable
private fun FuenteDetalleOscuroPreview() {
    // Passing ThemeMode.DARK explicitly makes the theme's color scheme dark for everything inside.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        val fuente = fuenteDetalleEjemplo()
        FuenteDetalleContent(
            state = FuentesUiState(selectedId = fuente.id, detalle = fuente),
            callbacks = FuenteDetalleCallbacks(
                onRecargar = {}, onCerrar = {}, onEditar = {}, onActivar = {}, onDesactivar = {},
                onCrearCajaFisica = {}, onHistorial = {}, onMovimiento = {}, onCierre = {},
            ),
            permisos = permisosEjemplo,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
