/*
 * Builds the "Mi caja" screen, which picks one view from the view model's UI state: access denied,
 * the open or close forms, an injected supervision view, an injected main-register view with its
 * own loading and error cases, or the grid of register stations. The grid shows one card per
 * register, with the column count derived from the available width. Selecting a register adds a
 * side panel with the active shift's details and the actions allowed by the view model's
 * permission flags. The optional supervision and cajaPrincipal slots enable their screens, and
 * whether cajaPrincipal was supplied is reported back to the view model on each recomposition. The
 * server-sent event stream stays active only while this screen is in composition.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlin.math.abs
import kotlin.ranges.coerceIn
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import org.koin.compose.koinInject

/**
 * The `when` branches are tested top to bottom, so the first match wins. If the pantalla is
 * SUPERVISION or CAJA_PRINCIPAL but the matching slot is null, control falls through to the
 * station grid.
 */
@Composable
fun AperturaCajaScreen(
    viewModel: AperturaCajaViewModel = koinInject(),
    onCerrarSesion: () -> Unit,
    supervision: (
        @Composable (
            aperturaId: Long,
            onVolver: () -> Unit,
            onEntrarAlTurno: (AperturaCajaResponse) -> (() -> Unit)?,
            modifier: Modifier
        ) -> Unit
    )? = null,
    cajaPrincipal: (
        @Composable (
            apertura: AperturaCajaResponse?,
            onVolver: () -> Unit,
            modifier: Modifier
        ) -> Unit
    )? = null,
    onVerHistorialCaja: () -> Unit = {}
) {
    // Each new state emitted by the view model triggers a recomposition that re-runs the branch
    // selection below.
    val state by viewModel.uiState.collectAsState()
    // SideEffect runs after every successful recomposition, so the view model always knows whether
    // a main-register slot exists. AccionesTurno reads this back through cajaPrincipalDisponible
    // to decide whether to offer "Entrar a caja".
    SideEffect { viewModel.setCajaPrincipalDisponible(cajaPrincipal != null) }
    // Keyed on the view model, so it runs once per view model instance rather than on every
    // recomposition. Whether anything is actually loaded is left to cargarSiEsNecesario.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    val listo: () -> Unit = onCerrarSesion

    // Ties the event stream to the screen's lifetime. onDispose stops it when the screen leaves
    // composition, and also before it restarts if a different view model instance is passed.
    DisposableEffect(viewModel) {
        viewModel.activarSse()
        onDispose { viewModel.desactivarSse() }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        when {
            // Tested first, so a denied permission hides every other pantalla value.
            state.permisoDenegado -> StateViewContent(
                AppIcons.Lock,
                AppTheme.colorScheme.error,
                "Acceso restringido",
                "No tienes el permiso necesario para abrir caja.",
                Modifier.fillMaxSize()
            )

            state.pantalla == MiCajaPantalla.ABRIR ->
                AbrirCajaContent(state, viewModel, Modifier.fillMaxSize())

            // The close form receives onCerrarSesion as its completion callback, plus a callback
            // that opens the register history.
            state.pantalla == MiCajaPantalla.CERRAR -> CerrarCajaContent(
                state,
                viewModel,
                listo,
                Modifier.fillMaxSize(),
                {
                    // Checks for unsent sales in the view model before handing navigation to the
                    // caller's history callback.
                    viewModel.revisarVentasSinSubir()
                    onVerHistorialCaja()
                }
            )

            // All three conditions must hold. The null check on supervisionAperturaId in this same
            // condition is what the `!!` below relies on.
            state.pantalla == MiCajaPantalla.SUPERVISION &&
                supervision != null &&
                state.supervisionAperturaId != null -> supervision(
                state.supervisionAperturaId!!,
                viewModel::salirDeSupervision,
                { turno ->
                    // Solo se ofrece entrar al turno si el usuario puede operar esa caja
                    if (viewModel.puedeEntrarCaja(turno)) {
                        { viewModel.entrarCajaDesdeSupervision(turno) }
                    } else {
                        // A null callback tells the supervision view not to offer entering this
                        // shift.
                        null
                    }
                },
                Modifier.fillMaxSize()
            )

            // This case is tested before the error case. While a reload of the apertura is
            // running, the loading view replaces a stale error message.
            state.pantalla == MiCajaPantalla.CAJA_PRINCIPAL &&
                cajaPrincipal != null &&
                state.aperturaActiva == null &&
                state.isLoadingApertura ->
                LoadingStateView(modifier = Modifier.fillMaxSize())

            // Reached only when no load is running, so the error view shows the last failure with
            // a retry that calls recargarApertura.
            state.pantalla == MiCajaPantalla.CAJA_PRINCIPAL &&
                cajaPrincipal != null &&
                state.aperturaActiva == null &&
                state.errorApertura != null -> ErrorStateView(
                description = state.errorApertura!!,
                onRefresh = viewModel::recargarApertura,
                isRefreshing = state.isLoadingApertura,
                modifier = Modifier.fillMaxSize()
            )

            // Reached when an apertura exists, or when there is none and neither loading nor an
            // error applies. In that case the slot receives null.
            state.pantalla == MiCajaPantalla.CAJA_PRINCIPAL && cajaPrincipal != null ->
                cajaPrincipal(state.aperturaActiva, viewModel::salirDeCajaPrincipal, Modifier.fillMaxSize())

            else -> Estaciones(
                state,
                viewModel,
                supervision != null,
                cajaPrincipal != null
            )
        }
    }
}

/**
 * Draws the header with a refresh button above the station area. The inline progress bar and the
 * section error appear only after the first load, because before that EstacionesLayout shows
 * full-screen loading or error views instead.
 */
@Composable
private fun Estaciones(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    conSupervision: Boolean,
    conCaja: Boolean,
) {
    val cs = AppTheme.colorScheme

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start  = Dimens.spaceExtraLarge,
                end    = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            ),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start
    ) {
        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Dimens.spaceLarge),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The weight lets the title column take all the width the refresh button leaves.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text  = "Mi caja",
                    color = cs.onSurface,
                    style = AppTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
                AppText(
                    text  = "Para empezar a vender, apertura un turno en tu caja.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium
                )
            }
            // Disabled while isLoadingCajas is true, so this button cannot start another refresh
            // during a load.
            AppToolbarButton(
                onClick     = viewModel::refresh,
                description = "Recargar",
                icon        = AppIcons.refresh,
                enabled     = !state.isLoadingCajas
            )
        }

        // Shown only for reloads. The first load is covered by the full-screen loading view in
        // EstacionesLayout.
        if (state.cargado && state.isLoadingCajas) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth().padding(bottom = Dimens.spaceSmall))
        }
        // Before the first load, the same error is shown full screen by EstacionesLayout, so it is
        // skipped here to avoid showing it twice.
        state.errorCajas?.let { error ->
            if (state.cargado) {
                ErrorSeccionView(
                    error     = error,
                    onRetry   = viewModel::refresh,
                    isRetrying = state.isLoadingCajas
                )
            }
        }

        // Contenido de estaciones
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // EstacionesLayout is an extension on BoxWithConstraintsScope and reads this box's
            // maxWidth to size the side panel.
            EstacionesLayout(state, viewModel, conSupervision, conCaja)
        }
    }
}

// Human-readable label for the operating state of a cash register.
private fun estadoOperativoLabel(estado: String?): String? =
    when (estado?.uppercase()) {
        "EN_OPERACION" -> "En operación"
        "PAUSADA"      -> "Pausada"
        else           -> null
    }

// ── CajaEstadoCard ────────────────────────────────────────────────────────────

// Draws one cash register card with its status, device tags and actions.
@Composable
private fun CajaEstadoCard(
    caja: CajaAperturaItemResponse,
    seleccionada: Boolean,
    habilitarAbrir: Boolean,
    puedeVerTurno: Boolean,
    modoPos: Boolean,
    puedeAbrir: Boolean,
    onAbrir: () -> Unit,
    onVerTurno: () -> Unit,
    onEntrar: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val colors     = AppTheme.colorScheme
    val typography = AppTheme.typography

    // A shift counts as open only if an active apertura id exists and the operating state is not
    // SIN_TURNO, compared case-insensitively. For example, id 12 with state "sin_turno" is treated
    // as having no shift.
    val turnoAbierto = caja.aperturaActivaId != null &&
        caja.estadoOperativo?.uppercase() != "SIN_TURNO"
    // Only "FIJO", in any case, marks a fixed register. A null or any other value is treated as
    // flexible.
    val fija     = caja.modoDispositivo?.uppercase() == "FIJO"
    // In POS mode, "own" means the register is assigned to this device. Otherwise it means the
    // active apertura belongs to the current user. This choice decides between the filled and
    // outlined shift buttons below.
    val propioUI = if (modoPos) caja.esDispositivoAsignado else caja.esAperturaPropia
    // True when there is no shift, opening is not enabled for this card, the user does hold the
    // open permission, and either the register is fixed or the device is in POS mode. Example: a
    // fixed register with puedeAbrir true and habilitarAbrir false and no shift shows "Solo en su
    // dispositivo asignado".
    val bloqueadaPorDevice =
        !turnoAbierto && !habilitarAbrir && puedeAbrir && (fija || modoPos)
    val pausada = caja.estadoOperativo?.uppercase() == "PAUSADA"
    // Status dot: faded grey without a shift, the warning accent when paused, green otherwise.
    val dot: Color = when {
        !turnoAbierto -> colors.onSurfaceVariant.copy(alpha = 0.4f)
        pausada       -> getWarningAccent(colors)
        else          -> getSuccessGreen(colors)
    }
    // A selected card gets a translucent primary-container background so it stands out while the
    // side panel is open.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (seleccionada) colors.primaryContainer.copy(alpha = 0.35f)
                else colors.surface,
            )
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The icon tile uses the primary-container colors only for the register assigned to
            // this device.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(AppTheme.shapes.large)
                    .background(
                        if (caja.esDispositivoAsignado) colors.primaryContainer
                        else colors.surfaceContainerHigh,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    icon = AppIcons.pointOfSale,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (caja.esDispositivoAsignado) colors.onPrimaryContainer
                           else colors.onSurfaceVariant,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = caja.nombre,
                    style = typography.titleSmall,
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = caja.codigo,
                    style = typography.labelSmall,
                    color = colors.onSurfaceVariant,
                )
            }
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(dot),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The mode tag always appears. The "Este dispositivo" tag is added only when the
            // register is assigned to this device.
            Etiqueta(
                texto = if (fija) "FIJA" else "FLEXIBLE",
                icono = if (fija) AppIcons.phoneAndroid else AppIcons.computer,
                fondo = colors.surfaceContainerHigh,
                color = colors.onSurfaceVariant,
            )
            if (caja.esDispositivoAsignado) {
                Etiqueta(
                    texto = "Este dispositivo",
                    icono = AppIcons.checkCircle,
                    fondo = colors.primaryContainer,
                    color = colors.onPrimaryContainer,
                )
            }
        }
        // A blank or null device name falls back to a text chosen by mode, so a fixed register
        // without a device reads "Sin dispositivo asignado".
        AppText(
            text = caja.dispositivoNombre?.takeIf { it.isNotBlank() }
                ?: if (fija) "Sin dispositivo asignado" else "Cualquier dispositivo",
            style = typography.bodySmall,
            color = colors.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // estadoOperativoLabel returns null for any state other than EN_OPERACION or PAUSADA.
        // orEmpty then shows an empty label, while the cashier's name, if present, is still shown.
        if (turnoAbierto) {
            Column {
                AppText(
                    text = estadoOperativoLabel(caja.estadoOperativo).orEmpty(),
                    style = typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = if (pausada) getWarningAccent(colors) else getSuccessGreen(colors),
                )
                caja.nombreCajero?.let {
                    AppText(
                        text = it,
                        style = typography.bodySmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // The weighted spacer pushes the actions to the bottom. Because the cards fill the row's
        // intrinsic height, the buttons line up across a row.
        Spacer(Modifier.weight(1f))
        // Only the first matching branch is drawn. The order is: opening when allowed, then the
        // user's own shift with an enter option, then viewing a shift, then the device-lock
        // message.
        when {
            !turnoAbierto && habilitarAbrir ->
                AppButton(
                    onClick = onAbrir,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    AppText(text = "Abrir caja")
                }
            // onEntrar is non-null only when EstacionesBoxContent was given a main-register slot.
            // Without it, the user's own shift falls to the next branch.
            turnoAbierto && puedeVerTurno && propioUI && onEntrar != null -> {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppButton(
                        onClick = onEntrar,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppText(text = "Entrar a vender")
                    }
                    AppOutlinedButton(
                        onClick = onVerTurno,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppIcon(
                            icon = AppIcons.history,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSmall),
                        )
                        AppText(text = if (pausada) "Reanudar / continuar" else "Continuar turno")
                    }
                }
            }
            // Without an enter option, the user's own shift gets a filled button and another
            // user's shift gets an outlined one. Only the user's own paused shift offers "Reanudar
            // / continuar".
            turnoAbierto && puedeVerTurno ->
                if (propioUI) {
                    AppButton(
                        onClick = onVerTurno,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppIcon(
                            icon = AppIcons.history,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSmall),
                        )
                        AppText(text = if (pausada) "Reanudar / continuar" else "Ver turno")
                    }
                } else {
                    AppOutlinedButton(
                        onClick = onVerTurno,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppIcon(
                            icon = AppIcons.history,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSmall),
                        )
                        AppText(text = "Ver turno")
                    }
                }
            bloqueadaPorDevice ->
                AppText(
                    text = if (modoPos) "Este dispositivo tiene una caja asignada"
                           else "Solo en su dispositivo asignado",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            else ->
                AppText(
                    text = "Sin turno activo",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
        }
    }
}

// Helpers that draw the shift status content and a small labelled tag.

@Composable
private fun RowScope.VerTurnoContenido(pausada: Boolean) {
    AppIcon(
        if (pausada) AppIcons.pauseCircle else AppIcons.playCircle,
        null,
        Modifier.size(Dimens.smallIconSize)
    )
    Spacer(Modifier.width(6.dp))
    AppText("Ver turno")
}

/**
 * Small rounded tag. The icon and text share one color over the given background; it is used for
 * the register mode and the this-device marker.
 */
@Composable
private fun Etiqueta(texto: String, icono: ImageVector, fondo: Color, color: Color) {
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icono, null, Modifier.size(13.dp), color)
        AppText(texto, style = AppTheme.typography.labelSmall, color = color)
    }
}

/**
 * Side panel for the selected register. The title falls back from the apertura's register name, to
 * the selected register's name in the list, to "Turno". Below the header, the body shows an error,
 * loading, empty or detail view, depending on whether an apertura is present.
 */
@Composable
private fun TurnoActivoPanel(state: AperturaCajaUiState, viewModel: AperturaCajaViewModel) {
    val cs = AppTheme.colorScheme
    val apertura = state.aperturaActiva

    // Encabezado
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceMedium,
                top = Dimens.spaceLarge,
                bottom = Dimens.spaceMedium,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = apertura?.nombreCaja
                    ?: state.cajas.find { it.id == state.cajaSeleccionadaId }?.nombre
                    ?: "Turno",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
                maxLines = 1,
            )
            apertura?.numeroTurno?.let { nro ->
                AppText(
                    text = "Turno #$nro",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        // Disabled while isLoadingApertura is true, so repeated taps do not stack reloads.
        AppToolbarButton(
            label = "Recargar",
            icon = AppIcons.refresh,
            enabled = !state.isLoadingApertura,
            onClick = viewModel::recargarApertura,
        )
        AppTooltip(text = "Cerrar (Esc)") {
            AppIconButton(
                onClick = {},
                icon = AppIcons.close,
                tint = cs.onSurfaceVariant,
            )
        }
    }

    when {
        // When an apertura is already shown, a reload adds only a thin bar, so the existing
        // details stay visible.
        apertura != null && state.isLoadingApertura ->
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

    when {
        // With no apertura, an error takes precedence over a load in progress, so a retry keeps
        // the error view on screen.
        apertura == null && state.errorApertura != null ->
            ErrorStateView(
                description = state.errorApertura,
                onRefresh = viewModel::recargarApertura,
                modifier = Modifier.fillMaxSize(),
            )

        apertura == null && state.isLoadingApertura ->
            LoadingStateView(modifier = Modifier.fillMaxSize())

        // No apertura, no error and no load means the selected register simply has no shift.
        apertura == null ->
            StateViewContent(
                icon = AppIcons.pauseCircle,
                iconTint = cs.onSurfaceVariant,
                title = "Sin turno activo",
                description = "Esta caja no tiene un turno en curso.",
                modifier = Modifier.fillMaxSize(),
            )

        else -> {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge,
                    ),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // An error during a reload of an existing apertura is shown inline above the
                // details that are still displayed.
                state.errorApertura?.let { error ->
                    ErrorSeccionView(
                        error,
                        viewModel::recargarApertura,
                        state.isLoadingApertura,
                    )
                }
                // ahora is read once per composition, so the elapsed-time text advances only when
                // this panel recomposes.
                DetalleTurno(apertura = apertura, ahora = viewModel.ahora())
                AccionesTurno(
                    apertura = apertura,
                    enviando = state.isSubmitting,
                    viewModel = viewModel,
                )
            }
        }
    }
}

/**
 * Formats how long a shift has been open. Both timestamps are read as UTC, so the result is the
 * plain wall-clock difference with no zone conversion. Example: opened 10:00:00 and now 11:35:20
 * gives 95 minutes, shown as "1h 35m activo".
 */
private fun tiempoActivo(fechaApertura: String?, ahora: LocalDateTime): String {
    // A missing date yields an empty string, which DetalleTurno replaces with "—".
    if (fechaApertura == null) return ""
    // Keeping the first 19 characters leaves the "yyyy-MM-ddTHH:mm:ss" part, so fractional seconds
    // or an offset do not break parsing. Any text that still fails to parse also yields an empty
    // string.
    val inicio = kotlin.runCatching {
        LocalDateTime.parse(fechaApertura.take(19))
    }.getOrNull() ?: return ""
    val minutos = ahora.toInstant(TimeZone.UTC)
        .minus(inicio.toInstant(TimeZone.UTC))
        .inWholeMinutes
    // A start time after ahora gives negative minutes and lands in the first branch, "Recién
    // abierta".
    return when {
        minutos < 1 -> "Recién abierta"
        minutos < 60 -> "${minutos}m activo"
        else -> "${minutos / 60}h ${minutos % 60}m activo"
    }
}

/**
 * The banner counts as open only for an exact, case-sensitive "ABIERTA". Any other state is drawn
 * with the tertiary "Pausada" style.
 */
@Composable
private fun DetalleTurno(apertura: AperturaCajaResponse, ahora: LocalDateTime) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val abierta = apertura.estadoApertura == "ABIERTA"

    // The difference is converted to cents once and reused for the color, the chip sign and the
    // Diferencia tile. Only a negative value uses the error color.
    val diferenciaCent = aCentavos(apertura.diferenciaInicial)
    val difColor = if (diferenciaCent < 0) cs.error else cs.primary

    // Banner de estado
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (abierta) cs.primary else cs.tertiary)
            .padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (abierta) AppIcons.playCircle else AppIcons.pauseCircle, null,
            Modifier.size(28.dp),
            if (abierta) cs.onPrimary else cs.onTertiary,
        )
        Column(Modifier.weight(1f)) {
            AppText(
                if (abierta) "En operación" else "Pausada",
                color = if (abierta) cs.onPrimary else cs.onTertiary,
                fontWeight = FontWeight.Bold,
                style = ty.titleMedium,
            )
            AppText(
                tiempoActivo(apertura.fechaHoraApertura, ahora).ifBlank { "—" },
                color = (if (abierta) cs.onPrimary else cs.onTertiary).copy(alpha = 0.8f),
                style = ty.bodySmall,
            )
        }
    }

    AppText(
        "RESUMEN DE APERTURA", color = cs.onSurfaceVariant,
        style = ty.labelSmall, fontWeight = FontWeight.Medium,
    )

    // Métricas
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The chip combines a sign with the absolute amount, and zero takes "+". Example: a
        // difference of -250 cents becomes "−" followed by formatoCentavos(250).
        StatTile(
            label = "Monto declarado",
            valor = "Q ${formatoCentavos(aCentavos(apertura.montoInicialDeclarado))}",
            pie = "Fondo con el que abriste la caja",
            modifier = Modifier.weight(1f),
            chip = (if (diferenciaCent >= 0) "+" else "−") +
                formatoCentavos(abs(diferenciaCent)),
            chipColor = difColor,
        )
        StatTile(
            label = "Monto esperado",
            valor = "Q ${formatoCentavos(aCentavos(apertura.montoInicialEsperado))}",
            pie = "Según los movimientos del turno",
            modifier = Modifier.weight(1f),
        )
    }

    // The chip label follows the sign of the difference in cents. For example, 150 gives
    // "Sobrante", -150 gives "Faltante" and 0 gives "Cuadrado".
    StatTile(
        label = "Diferencia",
        valor = "Q ${formatoCentavos(diferenciaCent)}",
        pie = "Declarado vs. esperado",
        modifier = Modifier.fillMaxWidth(),
        chip = when {
            diferenciaCent > 0 -> "Sobrante"
            diferenciaCent < 0 -> "Faltante"
            else -> "Cuadrado"
        },
        chipColor = difColor,
    )

    // Detalles de sesión
    AppText(
        "DETALLES DE SESIÓN", color = cs.onSurfaceVariant,
        style = ty.labelSmall, fontWeight = FontWeight.Medium,
    )
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow),
    ) {
        // A missing cashier name is shown as "—".
        FilaSesion(AppIcons.person, "Cajero", apertura.nombreCajero ?: "—")
        AppDivider()
        FilaSesion(AppIcons.schedule, "Apertura", formatFechaLarga(apertura.fechaHoraApertura))
        // The observations row and its divider are added only when the text is not blank.
        apertura.observacionesApertura?.takeIf { it.isNotBlank() }?.let {
            AppDivider()
            FilaSesion(AppIcons.notes, "Observaciones", it)
        }
    }
}

/**
 * Tile with a label, a bold value, an optional chip and a footer. The chip is drawn only when both
 * its text and its color are given; the value takes the width the chip leaves.
 */
@Composable
private fun StatTile(
    label: String,
    valor: String,
    pie: String,
    modifier: Modifier = Modifier,
    chip: String? = null,
    chipColor: Color? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The caller's modifier is applied first, so a weight or width set by the caller sizes the
    // tile before the clip, background and padding.
    Column(
        Modifier
            .then(modifier)
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        AppText(label, color = cs.onSurfaceVariant, style = ty.labelMedium, maxLines = 1)
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                valor, Modifier.weight(1f),
                style = ty.titleLarge.copy(fontWeight = FontWeight.Bold),
                maxLines = 1,
            )
            if (chip != null && chipColor != null) {
                Spacer(Modifier.width(Dimens.spaceXSmall))
                Box(
                    Modifier
                        .clip(AppTheme.shapes.small)
                        .background(chipColor.copy(alpha = 0.15f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    AppText(chip, color = chipColor, style = ty.labelSmall, maxLines = 1)
                }
            }
        }
        AppText(pie, color = cs.onSurfaceVariant, style = ty.bodySmall, maxLines = 2)
    }
}

/**
 * One row of the session details: an icon next to a label and its value. The value wraps to at
 * most two lines.
 */
@Composable
private fun FilaSesion(icono: ImageVector, label: String, valor: String) {
    val cs = AppTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(icono, null, Modifier.size(18.dp), cs.onSurfaceVariant)
        Column(Modifier.weight(1f)) {
            AppText(label, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            AppText(valor, style = AppTheme.typography.bodyMedium, maxLines = 2)
        }
    }
}

// Acciones del turno: decide qué botones y mensajes mostrar según el estado del turno
// y los permisos del usuario.
@Composable
private fun AccionesTurno(
    apertura: AperturaCajaResponse,
    enviando: Boolean,
    viewModel: AperturaCajaViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Both states are exact, case-sensitive matches. A shift in any other state offers neither
    // pause nor resume.
    val abierta    = apertura.estadoApertura == "ABIERTA"
    val pausada    = apertura.estadoApertura == "PAUSADA"
    // The permission flags are read from the view model during composition, so they update only
    // when this composable recomposes.
    val puedeAbrir  = viewModel.puedeAbrirCaja
    val puedeCerrar = viewModel.puedeCerrarCaja
    val operar      = viewModel.puedeOperarAperturaActiva
    val remoto      = viewModel.puedePausarRemoto
    val admin       = viewModel.puedeAnularTurno

    AppText(
        text = "ACCIONES DEL TURNO",
        style = ty.labelSmall,
        color = cs.onSurfaceVariant,
        fontWeight = FontWeight.Medium,
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {

        // The branches are mutually exclusive and tested in order. Example: with operar false,
        // remoto true, admin false and a paused shift, only the else branch matches, because
        // remote access allows pausing an open shift only.
        when {
            // ── OPERADOR ─────────────────────────────────────────────────────────
            operar && (puedeAbrir || puedeCerrar) -> {
                // Entrar al POS con el turno abierto
                if (abierta && viewModel.cajaPrincipalDisponible) {
                    // This also requires the main-register slot that the screen reports through
                    // SideEffect. Without it the button is hidden even for an open shift.
                    AppButton(
                        onClick = viewModel::entrarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Entrar a caja")
                    }
                    AppText(
                        text = "El turno está abierto y listo para vender.",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }

                // Pausar disponible solo con turno abierto
                if (puedeAbrir && abierta) {
                    AppTonalButton(
                        onClick = viewModel::pausarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Pausar caja")
                    }
                }

                // Reanudar un turno pausado
                if (puedeAbrir && pausada) {
                    AppTonalButton(
                        onClick = viewModel::reanudarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Reanudar caja")
                    }
                }

                if (puedeCerrar) {
                    // false starts a normal close. BotonCierreAdmin calls the same method with
                    // admin set to true.
                    AppButton(
                        onClick = { viewModel.iniciarCerrar(false) },
                        enabled = !enviando,
                        destructive = true,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Cerrar turno")
                    }
                }

                // Admin en caja local: también puede anular
                if (admin) BotonCierreAdmin(enviando = enviando, viewModel = viewModel)
            }

            // ── ADMIN EN MODO SUPERVISIÓN ────────────────────────────────────────
            !operar && !remoto && admin -> {
                // Reached by users without the operate or remote flags who can cancel shifts; they
                // only get the admin close button.
                AppText(
                    text = "Visualización administrativa",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                BotonCierreAdmin(enviando = enviando, viewModel = viewModel)
            }

            // ── ACCESO REMOTO ────────────────────────────────────────────────────
            !operar && remoto && (puedeAbrir && abierta || admin) -> {
                AppText(
                    text = "Acceso remoto — estás fuera del dispositivo asignado",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                if (puedeAbrir && abierta) {
                    AppTonalButton(
                        onClick = viewModel::pausarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Pausar caja")
                    }
                }
                if (admin) BotonCierreAdmin(enviando = enviando, viewModel = viewModel)
            }

            // ── SIN ACCIONES ─────────────────────────────────────────────────────
            else -> {
                AppText(
                    text = "Sin acciones disponibles para este turno.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Outlined admin close button, disabled while a request is being sent.
 */
@Composable
private fun BotonCierreAdmin(enviando: Boolean, viewModel: AperturaCajaViewModel) {
    // remember keyed on the view model keeps the same lambda instance across recompositions. The
    // trailing Unit makes the lambda return Unit whatever iniciarCerrar returns.
    val onClick = remember(viewModel) { { viewModel.iniciarCerrar(admin = true); Unit } }
    AppOutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = !enviando
    ) { Text("Cerrar turno de cualquier caja", modifier = Modifier.padding(AppTheme.spacing.xxs)) }
}

// Lays out the register cards of the stations in a scrollable grid; the number of
// columns follows from the available width and a minimum card width.
@Composable
private fun EstacionesBoxContent(
    state: com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaUiState,
    viewModel: com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel,
    conSupervision: Boolean,
    conCaja: Boolean,
    boxWithConstraints: BoxWithConstraintsScope
) {
    // The same gap is used between rows and between the cards of a row, and it also appears in the
    // column formula below.
    val espacio = Dimens.spaceLarge
    val minAnchoTarjeta = 260.dp
    // n cards need n × min + (n − 1) × gap of width, which gives n = floor((maxWidth + gap) / (min
    // + gap)). With a 16.dp gap and maxWidth 840.dp: 856 / 276 ≈ 3.1, so 3 columns. The minimum of
    // 1 matters because chunked rejects a size of 0.
    val columnas =
        (((boxWithConstraints.maxWidth + espacio) / (minAnchoTarjeta + espacio)).toInt())
            .coerceAtLeast(1)
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(espacio)
    ) {
        // Splits the register list into rows of columnas items. Only the last row can be shorter.
        for (fila in state.cajas.chunked(columnas)) {
            // Min intrinsic height, combined with fillMaxHeight on each card, makes every card in
            // the row as tall as the tallest one.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(espacio),
                verticalAlignment = Alignment.Top
            ) {
                for (caja in fila) {
                    // Keying by register id keeps each card's composition state with its register
                    // when the list changes order.
                    key(caja.id) {
                        // The per-card flags come from view model checks for each register, while
                        // modoPos and puedeAbrirCaja are the same for every card.
                        CajaEstadoCard(
                            caja = caja,
                            seleccionada = state.cajaSeleccionadaId == caja.id,
                            habilitarAbrir = viewModel.habilitarAbrir(caja),
                            puedeVerTurno = viewModel.puedeVerTurno(caja),
                            modoPos = viewModel.modoPos,
                            puedeAbrir = viewModel.puedeAbrirCaja,
                            onAbrir = { viewModel.iniciarAbrir(caja) },
                            onVerTurno = { viewModel.verTurno(caja, conSupervision) },
                            onEntrar = if (conCaja) ({ viewModel.entrarCaja(caja) }) else null,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        )
                    }
                }
                // Fill the remaining columns of the last row so the cards keep their width
                repeat(columnas - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

// Splits the cash-register area into a main column and an optional side panel for the active shift.
@Composable
private fun BoxWithConstraintsScope.EstacionesLayout(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    conSupervision: Boolean,
    conCaja: Boolean
) {
    // Side panel takes 45% of the available width, clamped to the detail-panel limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(
        Dimens.VentasDetalleMinWidth,
        Dimens.VentasDetalleMaxWidth
    )

    // The station area takes all the width left over by the side panel and the gap.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            when {
                // Full-screen error and loading views apply only before the first load. Later
                // failures are shown inline by Estaciones while the last list stays visible.
                !state.cargado && state.errorCajas != null -> ErrorStateView(
                    description = state.errorCajas,
                    onRefresh = remember(viewModel) { viewModel::refresh },
                    modifier = Modifier.fillMaxSize()
                )
                !state.cargado -> LoadingStateView(modifier = Modifier.fillMaxSize())
                // Reached only after a successful load that returned no registers.
                state.cajas.isEmpty() -> EmptyStateView(
                    icon = AppIcons.PointOfSale,
                    title = "Sin cajas disponibles",
                    description = "No hay cajas físicas activas configuradas.",
                    modifier = Modifier.fillMaxSize()
                )
                else -> BoxWithConstraints(modifier = Modifier.fillMaxSize()) { EstacionesBoxContent(state, viewModel, conSupervision, conCaja, this) }
            }
        }
        // The panel appears whenever a register is selected, with or without an apertura.
        // TurnoActivoPanel handles the no-apertura cases itself. Its width is 45% of maxWidth
        // clamped to the detail-panel limits, so 1000.dp asks for 450.dp before the clamp.
        if (state.cajaSeleccionadaId != null) {
            AppElevatedCard(
                modifier = Modifier.width(anchoPanel).fillMaxHeight()
            ) {
                TurnoActivoPanel(state, viewModel)
            }
        }
    }
}
