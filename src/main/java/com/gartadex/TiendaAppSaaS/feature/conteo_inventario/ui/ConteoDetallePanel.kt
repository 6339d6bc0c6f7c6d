/*
 * Renders the detail panel of one inventory count: a top bar with back or close, reload and an
 * options menu, then a loading, error or content body, a fixed footer and the modal dialogs. All
 * data comes from a ConteosUiState, every user action goes out through a ConteoDetalleCallbacks,
 * and ConteoDetallePermisos decides which controls are shown or enabled. ConteoDetalleContent
 * picks the body from detalle, detalleError and isDetalleLoading, then FichaConteo and PieDetalle
 * branch on the count's tipo (INICIAL or not) and estado (BORRADOR, CONFIRMADO, ANULADO). Each
 * dialog is composed whenever its state field is set (confirmar, siembra.pedirConfirmacion,
 * registro, confirmarItem, anular), so the caller opens and closes dialogs by changing state. The
 * only local state is the menu-open flag and a one-second clock in the seeding-verification
 * banner.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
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
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlin.ranges.coerceAtLeast
import kotlin.time.Clock
import kotlinx.coroutines.delay

// Panel de detalle de un conteo: barra con acciones y opciones, estados del contenido
// (carga, error, shimmer) y los diálogos del panel.
@Composable
fun ConteoDetalleContent(
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // The loaded detail is used only when its id equals the selected id. If the user selected
    // count 5 while the detail of count 3 is still in state, detalle becomes null, so the panel
    // shows the shimmer or error view instead of the wrong count's data.
    val detalle = state.detalle?.takeIf { it.id == state.selectedId }
    // One flag drives both ends of the bar: with puedeVolver a back arrow leads and the start
    // padding shrinks to SpaceMedium, and without it the start padding is SpaceExtraLarge and a
    // close button is added at the end instead.
    val puedeVolver = state.puedeVolver

    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(
                    start = if (puedeVolver) Dimens.SpaceMedium else Dimens.SpaceExtraLarge,
                    end = Dimens.SpaceMedium, top = Dimens.SpaceLarge, bottom = Dimens.SpaceLarge,
                ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            ) {
                if (puedeVolver) {
                    AppTooltip(text = "Volver (Esc)") {
                        AppIconButton(icon = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver a la lista",
                            onClick = callbacks.onVolver, contentColor = cs.onSurfaceVariant, iconSize = 20.dp, size = 36.dp)
                    }
                }
                // weight(1f) gives the title all width left over by the pill and the icon buttons,
                // so those stay at the end. Before the detail arrives a generic bold title stands
                // in for the header.
                Box(modifier = Modifier.weight(1f)) {
                    if (detalle != null) Encabezado(detalle)
                    else AppText("Detalle del conteo", style = AppTheme.typography.titleLarge,
                        color = cs.onSurface, fontWeight = FontWeight.Bold)
                }
                // The state pill needs the detail's estado, so it appears only once a matching
                // detail is present.
                if (detalle != null) ConteoEstadoPill(estado = detalle.estado, grande = true)

                // Recargar va afuera; el resto de acciones va agrupado en un menú contextual.
                AppTooltip(text = "Recargar") {
                    // Reload is always composed, even before any detail has loaded, because it is
                    // also the retry path for the error views below.
                    AppIconButton(
                        icon = Icons.Filled.Refresh,
                        contentDescription = "Recargar detalle del conteo",
                        onClick = callbacks.onRecargar,
                        contentColor = cs.onSurfaceVariant,
                        iconSize = 18.dp,
                        size = 36.dp,
                    )
                }
                // Options are built only from a matching detail. With no detail, or when no option
                // passes the permission and state checks, the list is empty and the whole menu
                // button is left out.
                val opciones = detalle?.let { opcionesDetalle(it, state, callbacks, permisos) }.orEmpty()
                if (opciones.isNotEmpty()) {
                    Box {
                        // Because this flag lives inside the Box that exists only while options
                        // are non-empty, it is discarded when the options disappear and starts
                        // closed again when they come back.
                        var menuAbierto by remember { mutableStateOf(false) }
                        AppTooltip(text = "Más opciones") {
                            AppIconButton(
                                icon = Icons.Filled.MoreVert,
                                contentDescription = "Más opciones del conteo",
                                onClick = { menuAbierto = true },
                                contentColor = cs.onSurfaceVariant,
                                iconSize = 20.dp,
                                size = 36.dp,
                            )
                        }
                        // Each option is copied with a wrapped onClick that first sets menuAbierto
                        // to false and then runs the original action, so picking any entry also
                        // closes the menu. Label, enabled flag and icon carry over unchanged.
                        AppDropdownMenu(
                            expanded = menuAbierto,
                            onDismiss = { menuAbierto = false },
                            options = opciones.map { op -> op.copy(onClick = { menuAbierto = false; op.onClick() }) },
                        )
                    }
                }

                // Botón Cerrar explícito solo cuando no hay "Volver".
                if (!puedeVolver) {
                    // This close control mirrors the back arrow on the other side. Exactly one of
                    // the two is shown, depending on puedeVolver.
                    AppTooltip(text = "Cerrar (Esc)") {
                        AppIconButton(icon = Icons.Default.Close, contentDescription = "Cerrar detalle del conteo",
                            onClick = callbacks.onCerrar, contentColor = cs.onSurfaceVariant, iconSize = 20.dp, size = 36.dp)
                    }
                }
            }

            // The thin bar marks a reload of a detail that is already on screen. The first load,
            // with no detail yet, uses the shimmer placeholders below instead.
            if (detalle != null && state.isDetalleLoading) {
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            when {
                // The order of these branches matters. No detail plus an error gives a full-screen
                // error with retry. No detail and no error means the first load is still running.
                // A present detail always wins, and any error is then shown inline so a failed
                // refresh does not hide data already loaded.
                detalle == null && state.detalleError != null ->
                    ErrorStateView(description = state.detalleError, onRefresh = callbacks.onRecargar, modifier = Modifier.weight(1f))
                // Three shimmer blocks (110, 110 and 160 dp) fill the body with placeholders while
                // the first load runs. weight(1f) keeps them within the space above the footer.
                detalle == null -> Column(
                    modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = Dimens.SpaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge), horizontalAlignment = Alignment.Start,
                ) { ShimmerBlock(height = 110.dp); ShimmerBlock(height = 110.dp); ShimmerBlock(height = 160.dp) }
                else -> {
                    // weight(1f) comes before verticalScroll, so the scrolling column only takes
                    // the height left after the bar. PieDetalle, composed after it in the same
                    // column, therefore stays pinned at the bottom.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(
                            start = Dimens.SpaceExtraLarge, end = Dimens.SpaceExtraLarge, bottom = Dimens.SpaceExtraLarge,
                        ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge), horizontalAlignment = Alignment.Start,
                    ) {
                        // A refresh error keeps the ficha visible below it. Its retry reuses
                        // onRecargar and shows the retrying state while isDetalleLoading is true.
                        state.detalleError?.let {
                            ErrorSeccionView(message = it, onRetry = callbacks.onRecargar, isRetrying = state.isDetalleLoading)
                        }
                        FichaConteo(detalle, state, callbacks, permisos)
                    }
                    // Pie fijo afuera del scroll.
                    PieDetalle(detalle, state, callbacks, permisos)
                }
            }
        }
    }

    // Diálogos del panel.
    state.confirmar?.let { ConfirmarConteoDialog(it, callbacks.onConfirmarConteo, callbacks.onCerrarConfirmar) }
    // The seeding dialog follows siembra.pedirConfirmacion. productos is the detail's totalItems,
    // or 0 when there is no detail or no total, and 0 makes the progress text fall back to a
    // generic message.
    if (state.siembra.pedirConfirmacion) {
        SembrarDialog(
            state = state.siembra,
            productos = detalle?.totalItems ?: 0,
            onSembrar = callbacks.onConfirmarSiembra,
            onDismiss = callbacks.onCerrarSembrar,
        )
    }
    // The registro dialog gets a warehouse name only for a count that is neither INICIAL nor
    // explicitly general. For a count of tipo REVISION with conteoGeneral null and bodegaNombre
    // null the name is "la bodega principal". INICIAL or general counts pass null, so the dialog
    // is not limited to one warehouse.
    state.registro?.let { registro ->
        // En un conteo normal (no inicial/general) acota el registro a la bodega asignada.
        val bodegaAsignada = detalle
            ?.takeIf { it.tipo != "INICIAL" && it.conteoGeneral != true }
            ?.let { it.bodegaNombre ?: "la bodega principal" }
        ConteoRegistroDialog(
            state = registro,
            onCantidad = callbacks.onCantidadRegistro,
            onPresentacion = callbacks.onPresentacionRegistro,
            onReintentarPresentaciones = callbacks.onReintentarPresentaciones,
            onConfirmar = callbacks.onConfirmarRegistro,
            onCerrar = callbacks.onCerrarRegistro,
            bodegaNombre = bodegaAsignada,
        )
    }
    // Confirmación de una acción individual sobre un item.
    state.confirmarItem?.let {
        ConfirmarAccionItemDialog(it, callbacks.onConfirmarAccionItem, callbacks.onCerrarAccionItem)
    }
    // Anulación de conteo con motivo.
    state.anular?.let {
        // Both flags compare against a possibly null detail, so without a detail they are false
        // and the dialog uses its draft-review wording.
        AnularConteoDialog(it,
            esConfirmado = detalle?.estado == "CONFIRMADO",
            esInicial = detalle?.tipo == "INICIAL",
            onMotivoChange = callbacks.onMotivoAnulacion,
            onConfirmar = callbacks.onConfirmarAnulacion, onDismiss = callbacks.onCerrarAnular)
    }
}

// Builds the detail panel's menu options: seeding an initial draft count and voiding the count.
private fun opcionesDetalle(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos
): List<AppMenuOption> {
    // Seeding is offered only for an INICIAL count still in BORRADOR and only when the user has
    // the puedeCerrar permission. For any other type or state no seeding entry is added.
    val puedeSembrar = permisos.puedeCerrar && data.estado == "BORRADOR" && data.tipo == "INICIAL"
    // Voiding is offered for any state except ANULADO, so a CONFIRMADO count can also be voided.
    // The dialog text then switches to the compensating-adjustment wording.
    val puedeAnular = permisos.puedeAnular && data.estado != "ANULADO"
    // The verification in progress is checked against this detail's id, so a verification running
    // for another count does not change this menu.
    val verificando = state.siembra.verificandoId == data.id
    return buildList {
        if (puedeSembrar) {
            // The entry stays visible while disabled. It is disabled during seeding, during
            // verification and when items is null or empty, so there is always at least one
            // product to seed from.
            add(
                AppMenuOption(
                    label = when {
                        // The label checks seeding before verification. If both flags were set the
                        // label would read "Sembrando...".
                        state.siembra.isSembrando -> "Sembrando..."
                        verificando -> "Verificando siembra..."
                        else -> "Usar como semilla"
                    },
                    onClick = callbacks.onSembrar,
                    enabled = !state.siembra.isSembrando &&
                        !verificando &&
                        !data.items.isNullOrEmpty(),
                    icon = AppIcons.inventory
                )
            )
        }
        // Anular is added after the seeding entry, so when both apply it is always the second menu
        // row.
        if (puedeAnular) add(AppMenuOption("Anular", callbacks.onAnular, icon = AppIcons.block))
    }
}

/**
 * Header text for a loaded count. It shows the code (or "Conteo" when missing) on one ellipsized
 * line, then a row with the type label, a separator dot, a warehouse icon and the scope. Any tipo
 * other than INICIAL is labeled "Revisión puntual". conteoGeneral set to true shows "Todas las
 * bodegas" whatever bodegaNombre holds, and otherwise the name falls back to "Bodega principal".
 */
@Composable
private fun Encabezado(data: ConteoDetalleResponse) {
    val cs = AppTheme.colorScheme
    Column {
        AppText(
            text = data.codigo ?: "Conteo",
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = if (data.tipo == "INICIAL") "Conteo inicial" else "Revisión puntual",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1
            )
            AppText(
                text = "·",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant
            )
            AppIcon(
                imageVector = AppIcons.warehouse,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = cs.primary
            )
            AppText(
                text = if (data.conteoGeneral == true) "Todas las bodegas" else data.bodegaNombre ?: "Bodega principal",
                style = AppTheme.typography.labelMedium,
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Ficha viva del conteo: muestra el registro del servidor en secciones con icono + título +
 * tarjeta, junto con los avisos que correspondan a su estado.
 * Sólo presentación: datos y acciones llegan del contenedor.
 */
@Composable
private fun FichaConteo(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos,
) {
    val cs = AppTheme.colorScheme
    val esBorrador = data.estado == "BORRADOR"
    val esInicial = data.tipo == "INICIAL"
    val items = data.items.orEmpty()

    // The verification banner is shown only while the running verification targets this count's
    // id. The time it was sent is passed through so the banner can show how long ago that was.
    if (state.siembra.verificandoId == data.id) VerificandoSiembraBanner(state.siembra.verificandoDesde)
    // Non-initial counts get the prominent warehouse card. Initial counts show the warehouse as an
    // InfoFila inside the "Revisión" section instead, through FichaConteoCliente.
    if (!esInicial) BodegaDelConteo(data, esBorrador)

    // The stock-lock warning is shown only for drafts that already have items. A draft with no
    // items, or any non-draft, shows no warning.
    if (esBorrador && items.isNotEmpty()) {
        AvisoBanner(
            icono = AppIcons.lock,
            tinte = cs.error,
            fondo = cs.errorContainer.copy(alpha = 0.4f),
            texto = "Los productos en revisión no admiten movimientos de stock hasta que cuadren o se confirme la revisión.",
        )
    }

    // Items that already have stock cannot be seeded. The banner listing them is shown only for
    // draft initial counts, because only those can still be seeded.
    val rechazados = items.filter { it.estado == "RECHAZADO_CON_STOCK" }
    if (esBorrador && esInicial && rechazados.isNotEmpty()) {
        RechazadosBanner(
            rechazados = rechazados,
            itemEnAccion = state.itemEnAccion,
            puedeQuitar = permisos.puedeQuitarItem,
            onQuitar = callbacks.onQuitarRechazado,
        )
    }

    SeccionCliente(icono = AppIcons.inventory2, titulo = "Revisión", subtitulo = "Alcance y responsable") {
        FichaConteoCliente(esInicial, data)
    }

    // Results are shown only after confirmation and only with the summary permission. Every other
    // state, and any user without puedeVerResumen, skips the whole "Resultado" section.
    if (data.estado == "CONFIRMADO" && permisos.puedeVerResumen) {
        SeccionCliente(icono = AppIcons.barChart, titulo = "Resultado", subtitulo = "Ajustes aplicados") {
            FichaConteoTotales(data)
        }
    }

    SeccionCliente(icono = AppIcons.calendarToday, titulo = "Auditoría", subtitulo = "Responsable y fechas") {
        FichaConteoFechas(data, cs)
    }

    // Initial counts show only an item count and a help text here, while the full list opens from
    // the footer. Other counts list every item inline with its per-item actions.
    if (esInicial) {
        SeccionCliente(
            icono = AppIcons.inventory2,
            titulo = "Productos",
            subtitulo = "${items.size} producto(s) registrado(s)",
        ) {
            FichaConteoAyuda(items, cs)
        }
    } else {
        SeccionSinTarjeta(
            icono = AppIcons.inventory2,
            titulo = "Productos a contar",
            subtitulo = if (data.conteoGeneral == true) "En todas las bodegas, indicando dónde se contó"
                else "Solo lo que está en ${data.bodegaNombre ?: "la bodega principal"}",
        ) {
            FichaConteoProductos(items, cs, state, data, esBorrador, permisos, callbacks)
        }
    }
}

// A section without a card: an icon, a title and a subtitle, followed by the
// caller's content.
@Composable
private fun SeccionSinTarjeta(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The icon uses the theme's shared icon size and primary tint, matching the card
            // sections rendered by SeccionCliente.
            AppIcon(icono, null, modifier = Modifier.size(Dimens.iconSize), tint = cs.primary)
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    titulo,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.labelLarge,
                )
                AppText(
                    subtitulo,
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
        }
        // The caller's content runs in a full-width column with the same medium spacing as the
        // header row, so its children line up under the title without any card around them.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            content = content,
        )
    }
}

// Header of the warehouse section in the inventory count detail panel. It shows
// the warehouse name and, while the count is a draft, a short hint that changes
// with whether the count is general or per warehouse.
@Composable
private fun BodegaDelConteo(
    data: ConteoDetalleResponse,
    esBorrador: Boolean,
) {
    val c = AppTheme.colorScheme
    val t = AppTheme.typography
    // Only an explicit true counts as general. A null conteoGeneral is treated as a
    // single-warehouse count.
    val general = data.conteoGeneral == true
    val nombre = if (general) "Todas las bodegas" else (data.bodegaNombre ?: "Bodega principal")
    // The card background tells editable drafts (tinted primaryContainer) from finished counts
    // (neutral surfaceVariant), both at 45% alpha.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (esBorrador) c.primaryContainer.copy(alpha = 0.45f)
                else c.surfaceVariant.copy(alpha = 0.45f),
            )
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(AppTheme.shapes.medium)
                    .background(c.surface),
                contentAlignment = Alignment.Center,
            ) {
                // The icon tint follows the same draft rule as the background, primary for drafts
                // and onSurfaceVariant otherwise.
                AppIcon(
                    AppIcons.warehouse,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (esBorrador) c.primary else c.onSurfaceVariant,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                // The caption reads "Contando en" while the count is a draft and "Bodega revisada"
                // once it is no longer a draft.
                AppText(
                    if (esBorrador) "Contando en" else "Bodega revisada",
                    color = c.onSurfaceVariant,
                    style = t.labelSmall,
                )
                AppText(
                    nombre,
                    color = c.onSurface,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = t.titleLarge,
                )
            }
        }
        // The counting hint only matters while items can still be captured, so it is left out for
        // non-drafts.
        if (esBorrador) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                AppIcon(
                    AppIcons.info,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = c.onSurface,
                )
                // The annotated string sets the instruction sentence in bold and the explanation
                // after it in regular weight. Which pair of sentences appears depends on the
                // general flag.
                Text(
                    buildAnnotatedString {
                        if (general) {
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("Indica en cada registro la bodega donde contaste.")
                            }
                            append(" Cada bodega se cuadra por separado contra su propia existencia.")
                        } else {
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                // The warehouse name falls back to "la bodega principal" here, in
                                // the same way as the subtitle in FichaConteo.
                                append("Cuenta solo lo que está en ${data.bodegaNombre ?: "la bodega principal"}.")
                            }
                            append(" No incluyas producto de otras bodegas: el sistema compara contra la existencia de esta bodega y el cuadre no coincidiría.")
                        }
                    },
                    color = c.onSurface,
                    style = t.bodySmall,
                )
            }
        }
    }
}

/**
 * Shows a nullable quantity: null becomes an em dash, and any value goes through textoCantidad.
 */
private fun Decimal?.texto(): String = this?.let { textoCantidad(it) } ?: "—"

/** Diferencia conteo-vs-sistema con color de feedback (verde sobra, rojo falta). */
@Composable
fun DiferenciaTexto(diferencia: Decimal) {
    val cs = AppTheme.colorScheme
    // The sign decides both the prefix and the color. Only a positive difference gets an explicit
    // "+" added here and the success green color. A negative one is shown as textoCantidad renders
    // it, in the error color. Zero uses onSurfaceVariant.
    val signo = diferencia.signum()
    val etiqueta = when {
        signo > 0 -> "Dif +${textoCantidad(diferencia)}"
        else -> "Dif ${textoCantidad(diferencia)}"
    }
    AppText(
        etiqueta,
        style = AppTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        color = when {
            signo > 0 -> cs.successGreen
            signo < 0 -> cs.error
            else -> cs.onSurfaceVariant
        },
    )
}

/** Desglose por registro: "a + b = total unidad"; con un solo registro, solo el total. */
fun descomposicion(registros: List<ConteoRegistroResponse>, unidad: String?): String {
    // A record with no base quantity counts as zero, so it adds nothing to the total but still
    // appears as a term in the breakdown.
    val bases = registros.map { it.cantidadBase ?: Decimal.ZERO }
    val total = bases.fold(Decimal.ZERO) { acc, v -> acc.mas(v) }
    // A null unit adds no suffix. Otherwise the unit follows the total after a space, and it never
    // follows the individual terms.
    val sufijo = unidad?.let { " $it" } ?: ""
    // With one record the breakdown would just repeat the total, so only the total is returned.
    // For records of 24 and 3 with unit "UND" the result is the text of 24, " + ", the text of 3,
    // " = ", the text of 27 and " UND". An empty list gives nothing before " = " and then the zero
    // total.
    if (bases.size == 1) return "${textoCantidad(total)}$sufijo"
    val partes = bases.joinToString(" + ") { textoCantidad(it) }
    return "$partes = ${textoCantidad(total)}$sufijo"
}

/**
 * Maps an item's state to a colored tag. CUADRADO is green, AJUSTADO uses primary, and both
 * CON_DIFERENCIA and EN_CONTEO use the error colors. Any other value shows the raw state text, or
 * a dash when it is null, on neutral colors.
 */
@Composable
fun ConteoItemEstadoChip(estado: String?) {
    val cs = AppTheme.colorScheme
    when (estado) {
        "CUADRADO" -> SubtleTag(
            text = "Cuadró",
            bg = cs.successGreen.copy(alpha = 0.12f),
            fg = cs.successGreen,
        )
        "AJUSTADO" -> SubtleTag(
            text = "Ajustado",
            bg = cs.primary.copy(alpha = 0.12f),
            fg = cs.primary,
        )
        "CON_DIFERENCIA" -> SubtleTag(
            text = "Con diferencia",
            bg = cs.error.copy(alpha = 0.12f),
            fg = cs.error,
        )
        "EN_CONTEO" -> SubtleTag(
            text = "En revisión",
            bg = cs.error.copy(alpha = 0.12f),
            fg = cs.error,
        )
        else -> SubtleTag(
            text = estado ?: "—",
            bg = cs.surfaceVariant,
            fg = cs.onSurfaceVariant,
        )
    }
}

/**
 * A full-width rounded notice with an icon and a text. The caller picks the icon tint and
 * background, and weight(1f) lets the text wrap beside the icon.
 */
@Composable
private fun AvisoBanner(
    icono: ImageVector,
    tinte: Color,
    fondo: Color,
    texto: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(fondo)
            .padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(
            icono,
            null,
            Modifier.size(18.dp),
            tinte,
        )
        AppText(
            text = texto,
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Productos de un conteo inicial que ya tienen existencias (`RECHAZADO_CON_STOCK`): no se pueden
 * sembrar, así que se listan con la opción de quitarlos del conteo.
 */
@Composable
private fun RechazadosBanner(
    rechazados: List<ConteoItemResponse>,
    itemEnAccion: Long?,
    puedeQuitar: Boolean,
    onQuitar: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The list sits in a tinted rounded box with a summary line whose count comes from
    // rechazados.size, followed by one row per rejected product.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.errorContainer.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText(
            text = "${rechazados.size} producto(s) ya tienen existencias y no se pueden sembrar. Quítalos del conteo para continuar.",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurface,
        )
        rechazados.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(
                    text = item.productoNombre ?: "Producto #${item.productoId}",
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The remove button exists only with the puedeQuitarItem permission. Without it
                // the rows just list the blocked products.
                if (puedeQuitar) {
                    // Every remove button is disabled while any item action is running, not only
                    // the one in progress. The row whose id equals itemEnAccion reads
                    // "Quitando..." in the meantime.
                    AppTextButton(onClick = { onQuitar(item.id) }, enabled = itemEnAccion == null) {
                        AppText(if (itemEnAccion == item.id) "Quitando..." else "Quitar", color = cs.error)
                    }
                }
            }
        }
    }
}

// Aviso mostrado mientras se revisa si una siembra enviada sin confirmación llegó a completarse.
@Composable
private fun VerificandoSiembraBanner(enviadaEn: Long?) {
    // Shows a spinner and a message while a seeding request that got no reply is being checked.
    val cs = AppTheme.colorScheme
    // Tic de 1s para que la etiqueta "hace X" progrese mientras se verifica.
    val ahora = remember { mutableStateOf(Clock.System.now().toEpochMilliseconds()) }
    // The loop never ends on its own. It stops when the banner leaves composition, and it restarts
    // when enviadaEn changes. Each tick writes a new time to the state, which recomposes the
    // elapsed label.
    LaunchedEffect(enviadaEn) {
        while (true) {
            delay(1000)
            ahora.value = Clock.System.now().toEpochMilliseconds()
        }
    }
    // Without a send time there is no elapsed label, and the message below switches to the variant
    // that omits both the time and the warning not to press Sembrar again.
    val transcurrido = enviadaEn?.let { etiquetaTranscurrido(ahora.value - it) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant)
            .padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppCircularProgressIndicator(Modifier.size(20.dp), strokeWidth = Dimens.progressStroke)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(
                text = "Verificando la siembra",
                style = AppTheme.typography.labelMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            AppText(
                text = if (transcurrido != null) {
                    "Se envió hace $transcurrido y no llegó la confirmación. " +
                        "Estamos revisando si se completó. No vuelvas a presionar Sembrar."
                } else {
                    "Se envió y no llegó la confirmación. Estamos revisando si se completó."
                },
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
        }
    }
}

/**
 * Formats elapsed milliseconds as a short label.
 */
private fun etiquetaTranscurrido(ms: Long): String {
    // A negative difference, for example a send time later than the local clock, is clamped to 0
    // seconds.
    val segundos = (ms / 1000).coerceAtLeast(0)
    // Under a minute the label shows seconds, and from 60 s on it shows whole minutes rounded
    // down. For 125000 ms that is 125 s, and 125 / 60 gives "2 min".
    return if (segundos < 60) "$segundos s" else "${segundos / 60} min"
}

// Footer actions and status text for a count detail.
@Composable
private fun PieDetalle(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos
) {
    // Bottom action area kept outside the scroll. Initial counts get capture and product-list
    // buttons, and other counts get the confirm button.
    val cs = AppTheme.colorScheme
    val isBorrador = data.estado == "BORRADOR"
    val isInicial = data.tipo == "INICIAL"
    // Initial counts always get a footer. Other counts get one only while they are drafts and the
    // user has puedeCerrar. A confirmed REVISION count, or a draft seen without puedeCerrar,
    // renders no footer.
    if (!isInicial && !(isBorrador && permisos.puedeCerrar)) return
    Column(
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge)
    ) {
        // In the initial branch a seeding error is shown above the buttons, because seeding starts
        // from the menu and has no other visible place to report failure.
        if (isInicial) {
            state.siembra.error?.let { msg ->
                AppText(msg, style = AppTheme.typography.labelSmall, color = cs.error)
            }
            // Continuing capture is offered only for drafts and only enabled with puedeCapturar.
            // "Ver productos" appears in every state but needs at least one item.
            if (isBorrador) {
                AppOutlinedButton(
                    onClick = callbacks.onContinuarCaptura,
                    enabled = permisos.puedeCapturar,
                    modifier = Modifier.fillMaxWidth()
                ) { AppText("Continuar captura") }
            }
            AppButton(
                onClick = callbacks.onVerProductos,
                enabled = !data.items.isNullOrEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) { AppText("Ver productos") }
        } else {
            // The pending count comes from the caller's itemsSinTerminar, which is separate from
            // the puedeConfirmar flag that actually gates the button.
            if (state.itemsSinTerminar.isNotEmpty()) {
                AppText(
                    "Falta terminar ${state.itemsSinTerminar.size} producto(s) para confirmar",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
            // Confirm is disabled both when the caller reports the count cannot be confirmed and
            // while a confirmation is already running. A null confirmar state counts as not
            // running.
            AppButton(
                onClick = callbacks.onConfirmar,
                enabled = state.puedeConfirmar && state.confirmar?.isConfirmando != true,
                modifier = Modifier.fillMaxWidth()
            ) { AppText("Confirmar conteo") }
        }
    }
}

// Row for a long-running operation: a spinner next to two text lines.
@Composable
private fun ProgresoOperacionLarga(
    detalle: String,
    advertencia: String =
        "Puede tardar un buen rato. No cierres la app ni salgas de esta pantalla hasta que termine.",
) {
    // Used by the confirm, seed and void dialogs while their request runs. Only the first line
    // changes between callers, and the default second line warns the user not to leave the screen.
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge)) {
        AppCircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(detalle, style = AppTheme.typography.bodyMedium, color = cs.onSurface)
            AppText(advertencia, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}

/** Pie de los modales: Cancelar + botón de acción (destructivo o de confirmación). */
@Composable
private fun PieDialogo(
    textoAccion: String,
    textoOcupado: String,
    ocupado: Boolean,
    destructive: Boolean,
    onCancelar: () -> Unit,
    onAccion: () -> Unit,
) {
    // Cancel and action are laid out at the end of the row with medium spacing.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both buttons are disabled while busy, so a running operation cannot be cancelled or
        // submitted twice from the footer.
        AppTextButton(enabled = !ocupado, onClick = onCancelar) { Text("Cancelar") }
        // Mientras la acción está en curso el botón muestra el texto de progreso.
        AppButton(
            onClick = onAccion,
            enabled = !ocupado,
            destructive = destructive,
        ) {
            // The action button swaps to the busy text (for example "Anulando...") for as long as
            // ocupado is true, then returns to the action text.
            Text(if (ocupado) textoOcupado else textoAccion)
        }
    }
}

// ----------------------------------------------------------------------------
// Modal de confirmación de conteo
// ----------------------------------------------------------------------------

@Composable
private fun ConfirmarConteoDialog(
    state: ConfirmarConteoState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirmation dialog cannot be dismissed while the request runs.
    val cs = AppTheme.colorScheme
    // The dismiss lambda is remembered with state and onDismiss as keys, so it is rebuilt when
    // isConfirmando changes. Outside clicks and back press are disabled for the same period, which
    // covers every dismissal path.
    AppDialog(
        onDismissRequest = remember(state, onDismiss) { { if (!state.isConfirmando) onDismiss() } },
        dismissOnClickOutside = !state.isConfirmando,
        dismissOnBackPress = !state.isConfirmando,
    ) {
        ConfirmarConteoDialogContent(cs, state, onDismiss, onConfirmar)
    }
}

// ----------------------------------------------------------------------------
// Sembrar desde inventario / Anular conteo
// ----------------------------------------------------------------------------

@Composable
private fun SembrarDialog(
    state: SiembraState,
    productos: Int,
    onSembrar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The seeding dialog uses the same dismissal lock as the confirmation dialog, keyed on
    // isSembrando.
    val cs = AppTheme.colorScheme
    // While seeding runs, every way of dismissing is blocked: the remembered lambda ignores the
    // request, and outside clicks and back press are turned off.
    AppDialog(
        onDismissRequest = remember(state, onDismiss) { { if (!state.isSembrando) onDismiss() } },
        dismissOnClickOutside = !state.isSembrando,
        dismissOnBackPress = !state.isSembrando,
    ) {
        SembrarDialogContent(state, cs, productos, onDismiss, onSembrar)
    }
}

// Dialog to annul a count: title, explanatory text, reason field, error message
// and the bottom action area. While submitting, a progress message replaces the form.
@Composable
private fun AnularConteoDialog(
    state: AnularConteoState,
    esConfirmado: Boolean,
    esInicial: Boolean,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // This dialog takes its colors from MaterialTheme instead of AppTheme.
    val cs = MaterialTheme.colorScheme
    // While submitting, the dismiss request becomes a no-op lambda. The outside-click and
    // back-press flags are left at AppDialog's defaults here.
    AppDialog(
        onDismissRequest = if (state.isSubmitting) ({}) else onDismiss,
        modifier = Modifier.widthIn(max = Dimens.dialogWidth),
    ) {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = if (esInicial) "Anular conteo inicial" else "Anular revisión",
                    style = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                )

                // The explanation and the motivo field are replaced by the long-operation progress
                // row while the request runs, so the reason cannot be edited mid-request.
                if (!state.isSubmitting) {
                    AppText(
                        text = when {
                            // The text follows the count's state and type. A confirmed initial
                            // count gets a warning that seeded stock is reverted, any other
                            // confirmed count gets compensating adjustments, an initial draft is
                            // discarded without touching stock, and any other draft just releases
                            // its products.
                            esConfirmado && esInicial -> "Se generarán ajustes inversos que revierten el stock sembrado. El conteo y su historial se conservan."
                            esConfirmado -> "Se generarán ajustes inversos para compensar los movimientos aplicados. El conteo y su historial se conservan."
                            esInicial -> "Se descarta el conteo sin tocar el stock. Las capturas registradas se conservan como historial."
                            else -> "Se liberarán todos los productos sin tocar el stock."
                        },
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                    )
                    // The reason is required, as the asterisk in the label shows. Its validation
                    // message comes from state.motivoError, and a non-null value also marks the
                    // field as in error.
                    AppTextField(
                        value = state.motivo,
                        onValueChange = onMotivoChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = "Motivo *",
                        errorText = state.motivoError,
                        leadingIcon = {
                            AppIcon(
                                AppIcons.notes,
                                contentDescription = null,
                                tint = cs.onSurfaceVariant,
                            )
                        },
                        isError = state.motivoError != null,
                        singleLine = false,
                        minLines = 2,
                        maxLines = 4,
                    )
                } else {
                    // While submitting, a confirmed count reports generating compensation
                    // adjustments, and any other count reports voiding.
                    ProgresoOperacionLarga(
                        detalle = if (esConfirmado) "Generando los ajustes de compensación." else "Anulando el conteo.",
                    )
                }

                // The request error is shown in both the form and the progress layout, above the
                // footer buttons.
                state.error?.let {
                    AppText(
                        text = it,
                        style = AppTheme.typography.bodySmall,
                        color = cs.error,
                    )
                }

                // The void action is styled as destructive, and both buttons lock while
                // isSubmitting is true.
                PieDialogo(
                    textoAccion = "Anular",
                    textoOcupado = "Anulando...",
                    ocupado = state.isSubmitting,
                    destructive = true,
                    onCancelar = onDismiss,
                    onAccion = onConfirmar,
                )
            }
    }
}

// Sample conteo detail used by the previews.
fun conteoDetalleEjemplo(): ConteoDetalleResponse =
    ConteoDetalleResponse(
        id = 1L,
        codigo = "CNT-20261105-000003",
        tipo = "REVISION",
        estado = "BORRADOR",
        bodegaId = 1L,
        bodegaNombre = "Tienda principal",
        asignadoA = 7L,
        asignadoANombre = "Elena Ramírez",
        totalItems = 2,
        observacion = "Pasillo de bebidas",
        creadoPorNombre = "Elena Ramírez",
        fechaCreacion = "2026-11-05T10:30:00",
        items = listOf(
            ConteoItemResponse(
                id = 11L,
                productoId = 101L,
                productoNombre = "Coca-Cola 600ml",
                productoCodigo = "BEB-0012",
                unidadMedida = "UND",
                estado = "EN_CONTEO",
                registros = listOf(
                    ConteoRegistroResponse(id = 1L, productoId = 101L, cantidadBase = Decimal("24")),
                    ConteoRegistroResponse(id = 2L, productoId = 101L, cantidadBase = Decimal("3")),
                ),
            ),
            ConteoItemResponse(
                id = 12L,
                productoId = 102L,
                productoNombre = "Agua pura 500ml",
                productoCodigo = "BEB-0020",
                unidadMedida = "UND",
                estado = "CON_DIFERENCIA",
                cantidadSistema = Decimal("40"),
                cantidadContada = Decimal("36"),
                diferencia = Decimal("-4"),
                registros = listOf(
                    ConteoRegistroResponse(id = 3L, productoId = 102L, cantidadBase = Decimal("36")),
                ),
            ),
        ),
    )

/**
 * Preview of a draft REVISION sample, which shows the warehouse card, the item list and the
 * confirm footer.
 */
@Preview(name = "Detalle de conteo", widthDp = 520, heightDp = 900)
@Composable
private fun ConteoDetallePreview() {
    TiendaAppSaaSTheme {
        ConteoDetalleContent(
            state = ConteosUiState(detalle = conteoDetalleEjemplo()),
            callbacks = ConteoDetalleCallbacks(),
            permisos = ConteoDetallePermisos(),
        )
    }
}

/**
 * The same sample set to INICIAL in the dark theme, which shows the help text instead of the item
 * list and the capture and product-list footer.
 */
@Preview(name = "Detalle inicial con siembra oscuro", widthDp = 520, heightDp = 900)
@Composable
private fun ConteoInicialOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ConteoDetalleContent(
            state = ConteosUiState(detalle = conteoDetalleEjemplo().copy(tipo = "INICIAL")),
            callbacks = ConteoDetalleCallbacks(),
            permisos = ConteoDetallePermisos(),
        )
    }
}

/**
 * The same sample with its estado replaced by the string "CONFIRMADA".
 */
@Preview(name = "Detalle confirmada", widthDp = 520, heightDp = 900)
@Composable
private fun ConteoConfirmadaPreview() {
    TiendaAppSaaSTheme {
        ConteoDetalleContent(
            state = ConteosUiState(detalle = conteoDetalleEjemplo().copy(estado = "CONFIRMADA")),
            callbacks = ConteoDetalleCallbacks(),
            permisos = ConteoDetallePermisos(),
        )
    }
}

/**
 * Back-arrow icon button that calls callbacks.onCerrar.
 */
@Composable
private fun backButton(
    callbacks: ConteoDetalleCallbacks,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onCerrar) {
        AppIcon(AppIcons.ArrowBack, contentDescription = "Volver", tint = cs.onSurfaceVariant)
    }
}

/**
 * Reload icon button, disabled while the detail is loading.
 */
@Composable
private fun recargarButton(
    callbacks: ConteoDetalleCallbacks,
    state: ConteosUiState,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = callbacks.onRecargar,
        enabled = !state.isDetalleLoading,
    ) {
        AppIcon(AppIcons.Refresh, contentDescription = "Recargar", tint = cs.onSurfaceVariant)
    }
}

/**
 * Icon button that opens the options menu by writing true to the shared state holder.
 */
@Composable
private fun menuButton(
    abierto: MutableState<Boolean>,
    cs: ColorScheme,
) {
    // The click lambda is remembered without keys, so it keeps writing to the holder passed in
    // during the first composition.
    AppIconButton(onClick = remember { { abierto.value = true } }) {
        AppIcon(AppIcons.MoreVert, contentDescription = "Opciones", tint = cs.onSurfaceVariant)
    }
}

// Closes the options menu before running the selected option.
private fun seleccionarOpcion(
    opcion: AppMenuOption,
    abierto: MutableState<Boolean>,
) {
    // The menu state is reset before the option runs, so the menu is already marked closed when
    // the option's action executes.
    abierto.value = false
    opcion.onClick()
}

/**
 * Close icon tinted with onSurfaceVariant.
 */
@Composable
private fun cerrarIcon(
    cs: ColorScheme,
) {
    AppIcon(AppIcons.Close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
}

/**
 * Icon button that calls callbacks.onCerrar and draws the close icon.
 */
@Composable
private fun BotonCerrar(callbacks: ConteoDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
    ) { cerrarIcon(cs) }
}

/** Bloque de ficha al estilo de ClienteDetallePanel (InfoFila). */
@Composable
private fun ColumnScope.FichaConteoCliente(esInicial: Boolean, data: ConteoDetalleResponse) {
    // The warehouse row is added only for initial counts, because other counts already show it in
    // the BodegaDelConteo card above.
    if (esInicial) {
        InfoFila(
            icon = AppIcons.warehouse,
            label = "Bodega revisada",
            value = if (data.conteoGeneral == true) "Todas las bodegas" else (data.bodegaNombre ?: "Bodega principal"),
        )
    }
    // The assignee falls back to "Sin asignar". The observation row is left out entirely when
    // there is no observation.
    InfoFila(AppIcons.person, "Asignada a", data.asignadoANombre ?: "Sin asignar")
    data.observacion?.let { InfoFila(AppIcons.notes, "Observación", it) }
}

@Composable
private fun ColumnScope.FichaConteoTotales(data: ConteoDetalleResponse) {
    // Each total shows an em dash when the server sent no value, through the texto extension.
    InfoFila(AppIcons.tag, "Unidades contadas", data.totalUnidadesContadas.texto())
    InfoFila(AppIcons.trendingUp, "Ajuste positivo (sobrante)", data.totalAjustePositivo.texto())
    InfoFila(AppIcons.trendingDown, "Ajuste negativo (faltante)", data.totalAjusteNegativo.texto())
    // The money value is shown only when the server explicitly allows it with true. A null
    // valorAjuste is shown as zero in currency format.
    if (data.puedeVerCostoTotal == true) {
        InfoFila(AppIcons.payments, "Valor del ajuste", formatCurrencyWithSymbol(data.valorAjuste ?: Decimal.ZERO), emphasize = true)
    }
}

@Composable
private fun ColumnScope.FichaConteoFechas(data: ConteoDetalleResponse, cs: ColorScheme) {
    InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(data.fechaCreacion))
    // Without a creator name the row shows "#" followed by the creator id.
    InfoFila(AppIcons.person, "Creada por", data.creadoPorNombre ?: "#${data.creadoPor}")
    data.fechaConfirmacion?.let { InfoFila(AppIcons.checkCircle, "Fecha de confirmación", formatFechaLarga(it)) }
    // The void date and reason belong together. The reason is shown only when a void date exists,
    // and it uses the error color.
    data.fechaAnulacion?.let {
        InfoFila(AppIcons.cancel, "Fecha de anulación", formatFechaLarga(it))
        data.motivoAnulacion?.let { m -> InfoFila(AppIcons.notes, "Motivo de anulación", m, valueColor = cs.error) }
    }
}

@Composable
private fun ColumnScope.FichaConteoAyuda(items: List<ConteoItemResponse>, cs: ColorScheme) {
    // With no items the text invites the user to start capturing. Otherwise it points to the full
    // list with a search box, opened from the footer.
    AppText(
        text = if (items.isEmpty()) "Todavía no hay productos. Empieza a capturar."
        else "La lista completa con buscador se abre desde \"Ver productos ya registrados\".",
        style = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant,
    )
}

@Composable
private fun ColumnScope.FichaConteoProductos(
    items: List<ConteoItemResponse>,
    cs: ColorScheme,
    state: ConteosUiState,
    data: ConteoDetalleResponse,
    esBorrador: Boolean,
    permisos: ConteoDetallePermisos,
    callbacks: ConteoDetalleCallbacks,
) {
    // An empty list shows only a hint. The row component is never built for zero items.
    if (items.isEmpty()) {
        AppText(
            text = "Todavía no hay productos. Agrégalos desde la captura.",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
    } else {
        // Item actions are blocked while another operation is in progress.
        val ocupado = state.itemEnAccion != null || state.confirmarItem != null || state.registro != null
        // The per-item context is a remembered lambda keyed on esBorrador, permisos, state and
        // ocupado, so it is rebuilt on every state change. Each item gets draft, capture and
        // remove permissions, whether it is the item in action, and the shared busy flag. For
        // example, an open registro dialog marks every item busy.
        ConteoRevisionProductos(
            conteoId = data.id,
            items = items,
            thumbs = state.thumbs,
            contextoItem = remember(esBorrador, permisos, state, ocupado) {
                { item: ConteoItemResponse ->
                    ConteoItemContexto(
                        esBorrador,
                        permisos.puedeCapturar,
                        permisos.puedeQuitarItem,
                        state.itemEnAccion == item.id,
                        ocupado,
                    )
                }
            },
            acciones = ConteoRevisionAcciones(
                onRegistro = callbacks.onRegistro,
                onTerminar = callbacks.onTerminar,
                onRecontar = callbacks.onRecontar,
                onQuitar = callbacks.onQuitarItem,
                onEliminarRegistro = callbacks.onEliminarRegistro,
            ),
        )
    }
}

/**
 * Shows the busy text while ocupado is true, and the action text otherwise.
 */
@Composable
private fun RowScope.PieDialogoLabel(ocupado: Boolean, textoOcupado: String, textoAccion: String) {
    AppText(if (ocupado) textoOcupado else textoAccion)
}

/**
 * Cuerpo del diálogo de confirmación de revisión: muestra el progreso mientras se confirma el
 * conteo o, si no, la advertencia, además del error si lo hay. Su estructura es la misma que el de sembrado.
 */
@Composable
private fun ConfirmarConteoDialogContent(
    colorScheme: ColorScheme,
    state: ConfirmarConteoState,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = "Confirmar revisión",
            color = colorScheme.onSurface,
            style = AppTheme.typography.titleLarge,
        )

        // While confirming, the warning is replaced by the progress row so the user sees the
        // adjustments are being applied.
        if (state.isConfirmando) {
            ProgresoOperacionLarga(detalle = "Aplicando los ajustes de stock.")
        } else {
            AppText(
                text = "Se aplicarán los ajustes de stock de los productos con diferencia y se liberarán todos los productos de la revisión. Esta acción no se puede deshacer.",
                color = colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
        }
        // A failed confirmation shows the message above the buttons. The buttons return to their
        // normal state once isConfirmando is false again.
        state.error?.let { message ->
            AppText(
                text = message,
                color = colorScheme.error,
                style = AppTheme.typography.bodySmall,
            )
        }
        // Confirmation is not styled as destructive, unlike voiding, and the buttons lock while
        // isConfirmando is true.
        PieDialogo(
            textoAccion = "Confirmar",
            textoOcupado = "Confirmando...",
            ocupado = state.isConfirmando,
            destructive = false,
            onCancelar = onDismiss,
            onAccion = onConfirmar,
        )
    }
}

/**
 * Cuerpo del diálogo de sembrado: muestra el progreso mientras se siembra o, si no, la explicación
 * de lo que hará la siembra.
 */
@Composable
private fun SembrarDialogContent(
    state: SiembraState,
    colorScheme: ColorScheme,
    productos: Int,
    onDismiss: () -> Unit,
    onSembrar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The title changes to the seeding-in-progress wording while isSembrando is true.
        AppText(
            text = if (state.isSembrando) "Sembrando el stock de apertura" else "Usar como semilla",
            color = colorScheme.onSurface,
            style = AppTheme.typography.titleLarge,
        )

        if (state.isSembrando) {
            // A positive product count is included in the progress text. Zero, which is also what
            // the caller passes without a detail, gives the generic opening-stock text.
            ProgresoOperacionLarga(
                detalle = if (productos > 0) {
                    "Creando el stock de $productos producto(s)."
                } else {
                    "Creando el stock de apertura."
                },
            )
        } else {
            // The explanation warns that seeding is all or nothing: if any product already has
            // stock, no product is seeded.
            AppText(
                text = "Se consolidan todas las capturas por producto y bodega, y se crea el stock de apertura. " +
                    "Si algún producto ya tiene existencias no se siembra ninguno.",
                color = colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
        }
        // Seeding uses the non-destructive button style, and the Sembrar and Cancelar buttons lock
        // while isSembrando is true.
        PieDialogo(
            textoAccion = "Sembrar",
            textoOcupado = "Sembrando...",
            ocupado = state.isSembrando,
            destructive = false,
            onCancelar = onDismiss,
            onAccion = onSembrar,
        )
    }
}
