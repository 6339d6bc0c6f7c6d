/*
 * Builds a full-screen client hub with a fixed-width sidebar card on the left and a content pane
 * filling the rest of the width. The sidebar holds a back breadcrumb, an optional client summary
 * and one menu entry per ClienteSection. The caller owns the selected section: it passes it in as
 * seccion, and clicks report back through onSeleccionar. The pane shows the caller's slot for
 * VENTAS, COTIZACIONES or ESTADO_CUENTA, and a pending notice for any other section. The root
 * column asks for focus once, so that Escape calls the same onVolver as the breadcrumb.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClienteSection
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// ------------------------------
// Centro del cliente: layout con menú fijo y panel de contenido a la derecha
// ------------------------------

private val HUB_SIDEBAR_WIDTH = 256.dp

/**
 * Gives each section the icon used in both the menu badge and the pending notice. The when has no
 * else branch and covers six entries, so a new ClienteSection entry will not compile until it is
 * given an icon here.
 */
private val ClienteSection.icono: ImageVector
    get() = when (this) {
        ClienteSection.VENTAS -> AppIcons.shoppingCart
        ClienteSection.COTIZACIONES -> AppIcons.description
        ClienteSection.ESTADO_CUENTA -> AppIcons.requestQuote
        ClienteSection.METRICAS -> AppIcons.barChart
        ClienteSection.PRODUCTOS -> AppIcons.inventory
        ClienteSection.DOCUMENTOS -> AppIcons.folder
    }

/**
 * Each content slot gets Modifier.fillMaxSize() from the pane. estadoCuenta and cotizaciones
 * default to empty lambdas, so a caller that omits them gets a blank pane for those sections, not
 * the pending notice. A null detalle only hides the summary; the breadcrumb and menu still render.
 */
@Composable
fun ClienteHubContent(
    detalle: ClienteDetalleResponse?,
    seccion: ClienteSection,
    onSeleccionar: (ClienteSection) -> Unit,
    onVolver: () -> Unit,
    migaVolver: String = "Clientes",
    historialVentas: @Composable (Modifier) -> Unit,
    estadoCuenta: @Composable (Modifier) -> Unit = {},
    cotizaciones: @Composable (Modifier) -> Unit = {}
) {
    val colors = AppTheme.colorScheme
    val foco = remember { FocusRequester() }
    // Runs once when the hub enters composition. runCatching absorbs any exception from
    // requestFocus, so a failed request only means Escape does nothing until something inside the
    // hub gains focus.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Keyed on onVolver, so the handler is rebuilt when the caller passes a new callback. Only
    // Escape KeyDown is consumed, by returning true, so one press calls onVolver once and not
    // again on KeyUp. Every other key returns false and keeps propagating.
    val onKey = remember(onVolver) {
        { event: KeyEvent ->
            if (event.key == Key.Escape && event.type == KeyEventType.KeyDown) {
                onVolver()
                true
            } else false
        }
    }

    // focusable makes this column a focus target that foco can focus. onKeyEvent then sees keys
    // while the column or any descendant holds focus.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .onKeyEvent(onKey)
            .focusRequester(foco)
            .focusable()
    ) {
        // Menú a la izquierda (ocupa toda la altura) y contenido a la derecha
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // The card has no end padding, so the content pane starts right at the card's edge.
            AppElevatedCard(
                modifier = Modifier
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        top = Dimens.spaceLarge,
                        bottom = Dimens.spaceExtraLarge
                    )
                    .width(HUB_SIDEBAR_WIDTH)
            ) {
                // verticalScroll keeps the breadcrumb, the summary and all six entries reachable
                // when the window is shorter than their total height.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(Dimens.spaceLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                        MigaClientes(
                            texto = migaVolver,
                            onClick = onVolver
                        )
                        // Until detalle arrives, only the breadcrumb and the menu are shown in
                        // this group.
                        if (detalle != null) ResumenCliente(detalle)
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        // Entries are listed in enum declaration order, so reordering
                        // ClienteSection reorders the menu. Every section appears here, including
                        // those whose disponible is false.
                        for (s in ClienteSection.entries) {
                            // Remembering the lambda per section and callback keeps the same
                            // instance across recompositions, so MenuSeccion's onClick does not
                            // change while onSeleccionar stays the same.
                            val onClickSeccion = remember(onSeleccionar, s) { { onSeleccionar(s) } }
                            MenuSeccion(
                                seccion = s,
                                seleccionada = s == seccion,
                                onClick = onClickSeccion
                            )
                        }
                    }
                }
            }
            // weight(1f) gives this pane all the width left after the sidebar and its padding.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                // Only the selected section's content is composed, so switching sections drops the
                // previous slot from composition. Routing here ignores disponible: for example,
                // METRICAS, PRODUCTOS and DOCUMENTOS fall to SeccionPendiente, while VENTAS calls
                // historialVentas.
                when (seccion) {
                    ClienteSection.VENTAS -> historialVentas(Modifier.fillMaxSize())
                    ClienteSection.COTIZACIONES -> cotizaciones(Modifier.fillMaxSize())
                    ClienteSection.ESTADO_CUENTA -> estadoCuenta(Modifier.fillMaxSize())
                    // Las demás secciones muestran un aviso de pendiente
                    else -> SeccionPendiente(seccion)
                }
            }
        }
    }
}

/**
 * Breadcrumb link made of a one-line label in the primary colour and a trailing chevron. The whole
 * padded row is the click target.
 */
@Composable
private fun MigaClientes(texto: String, onClick: () -> Unit) {
    val colors = AppTheme.colorScheme
    // The same interaction source feeds appHover and clickable, so the hover styling follows the
    // clickable's interactions. indication = null turns off the default press indication.
    val interaction = remember { MutableInteractionSource() }
    // Hover de la app: sin indicación del sistema
    val modifier = Modifier
        .clip(AppTheme.shapes.small)
        .appHover(interactionSource = interaction)
        .desktopPointer()
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
        .padding(
            start = 0.dp,
            end = Dimens.spaceSmall,
            top = 2.dp,
            bottom = 2.dp
        )
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        AppText(
            text = texto,
            color = colors.primary,
            maxLines = 1,
            style = AppTheme.typography.labelLarge
        )
        AppIcon(
            imageVector = AppIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = colors.onSurfaceVariant
        )
    }
}

/**
 * Shows the client's avatar at 52 dp next to the full name, which wraps to at most two lines
 * before an ellipsis.
 */
@Composable
private fun ResumenCliente(data: ClienteDetalleResponse) {
    val colors = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        ClienteAvatar(
            nombre = data.nombreCompleto,
            size = 52.dp,
            urlImagen = data.urlImagen
        )
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = data.nombreCompleto,
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.titleMedium
            )
            // The business line renders only when nombreNegocio is non-null and not blank. For
            // example, null or "   " omits the row, while a real name shows it with a small
            // business icon.
            data.nombreNegocio?.takeIf { it.isNotBlank() }?.let { negocio ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    modifier = Modifier.padding(top = 2.dp)
                ) {
                    AppIcon(
                        imageVector = AppIcons.business,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = colors.onSurfaceVariant.copy(alpha = 0.7f)
                    )
                    AppText(
                        text = negocio,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * One sidebar entry with an icon badge, a title, a subtitle and an optional "coming soon" tag.
 * Selection changes the background and the colours of the text and badge.
 */
@Composable
private fun MenuSeccion(seccion: ClienteSection, seleccionada: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colorScheme
    val interaction = remember { MutableInteractionSource() }
    // Shared text colour for title and subtitle; the subtitle reuses it at 70% alpha so it reads
    // as secondary.
    val fg = if (seleccionada) colors.onPrimaryContainer else colors.onSurface
    // The clip comes before background, so the selected fill follows the large shape. The same
    // clip also bounds the hover effect and the clickable area.
    val modifier = Modifier
        .fillMaxWidth()
        .clip(AppTheme.shapes.large)
        .background(if (seleccionada) colors.primaryContainer else Color.Transparent)
        // Hover de la app
        .appHover(interactionSource = interaction)
        .desktopPointer(enabled = true)
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
        .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium)
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        // The badge colours swap with selection. Selected entries get a primary background with an
        // onPrimary icon; unselected ones get primaryContainer with an onPrimaryContainer icon.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(AppTheme.shapes.large)
                .background(if (seleccionada) colors.primary else colors.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                imageVector = seccion.icono,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = if (seleccionada) colors.onPrimary else colors.onPrimaryContainer
            )
        }
        // weight(1f) lets the texts take the space between the badge and the tag, so long titles
        // end in an ellipsis instead of pushing the tag out.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = seccion.titulo,
                color = fg,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.labelLarge
            )
            AppText(
                text = seccion.subtitulo,
                color = fg.copy(alpha = 0.7f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.labelSmall
            )
        }
        // The tag only marks sections whose disponible is false. The entry stays clickable and
        // still reports the section through onClick.
        if (!seccion.disponible) {
            AppText(
                text = "Próx.",
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(colors.tertiaryContainer)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = colors.onTertiaryContainer,
                style = AppTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Fills the pane with a state view built from the section's icon and title and a fixed "coming in
 * a future update" message.
 */
@Composable
private fun SeccionPendiente(seccion: ClienteSection) {
    StateViewContent(
        icon = seccion.icono,
        iconTint = AppTheme.colorScheme.primary,
        title = seccion.titulo,
        description = "Esta sección estará disponible en una próxima actualización.",
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Desktop-sized preview with detalle null and an empty historialVentas, so it shows the breadcrumb
 * and menu with VENTAS selected and a blank pane.
 */
@Preview(name = "Centro del cliente", widthDp = 1280, heightDp = 800)
@Composable
private fun ClienteHubPreview() {
    TiendaAppSaaSTheme {
        ClienteHubContent(
            detalle = null,
            seccion = ClienteSection.VENTAS,
            onSeleccionar = {},
            onVolver = {},
            historialVentas = {}
        )
    }
}
