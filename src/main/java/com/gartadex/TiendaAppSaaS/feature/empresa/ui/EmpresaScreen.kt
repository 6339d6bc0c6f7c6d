/*
 * Builds the company screen as two panes: a left column with a hero card and a list of sections,
 * and a right pane that shows the section chosen by EmpresaUiState.detalle. EmpresaScreen collects
 * the company view model's state and the states of the optional config view models bundled in
 * EmpresaModulos, passes them to EmpresaContent, and owns a preview key handler. That handler
 * turns Esc into cancel-edit or back, and F5 into a profile reload. A section appears in the list
 * only when its module was supplied and the user's rights, the inventory level or the profile
 * allow it. The remaining composables render read-only profile data (identification, fiscal,
 * contact, region, referral code, service schedule and theme color), and hora12 formats the
 * schedule times.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.BusinessCenter
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.parseColorSeed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.RegimenFiscal
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioCalculator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.colorDesdeHex
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import kotlinx.coroutines.delay

private val emptyRowContent: @Composable RowScope.() -> Unit = {}

private val editInfoButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(
        imageVector = AppIcons.edit,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Editar información")
}

/**
 * Pantalla de Empresa. Carga los datos al entrar, reúne los estados de los módulos de
 * configuración (inventario, ventas y ticket) y maneja los atajos ESC y F5.
 */
@Composable
fun EmpresaScreen(
    viewModel: EmpresaViewModel,
    modulos: EmpresaModulos = EmpresaModulos(),
) {
    // Each module in EmpresaModulos may be null. Everything below treats a missing view model as a
    // missing section, both in the list and in the right pane.
    val inventario = modulos.inventario
    val ventas = modulos.ventas
    val ticket = modulos.ticket
    val miPlan = modulos.miPlan
    // nivelInventario is kept as a State and read inside EmpresaContent, so the inventory entry
    // follows level changes without this screen unwrapping the value.
    val nivelInventario = viewModel.nivelInventario.collectAsState()
    // A module's state is collected only when its view model exists. A null state turns off both
    // that module's Esc-cancel branch below and its detail panel in EmpresaContent.
    val inventarioState = inventario?.uiState?.collectAsState()?.value
    val ventasState = ventas?.uiState?.collectAsState()?.value
    val ticketState = ticket?.uiState?.collectAsState()?.value
    // Kept as State rather than unwrapped, so the key handler reads the current detalle and
    // imagenPorEncuadrar at the moment a key arrives.
    val uiState = viewModel.uiState.collectAsState()

    // Carga los datos de Empresa al entrar, si hace falta.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // Al salir Empresa de la composición se limpia el estado de la sesión cargada.
    DisposableEffect(viewModel) {
        onDispose {
            viewModel.tryClearLoadedSession()
        }
    }
    val cs = AppTheme.colorScheme

    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Key-up events have already returned false above, so each press is handled once,
                // on key-down.
                val esEscape = event.key == Key.Escape
                // ESC con edición de config activa cancela la edición en vez de salir.
                val enEdicion = uiState.value.detalle == EmpresaDetalle.CONFIG_INVENTARIO &&
                    inventarioState?.editando == true
                val enEdicionVentas = uiState.value.detalle == EmpresaDetalle.CONFIG_VENTAS &&
                    ventasState?.editando == true
                val enEdicionTicket = uiState.value.detalle == EmpresaDetalle.CONFIG_TICKET &&
                    ticketState?.editando == true
                // Branch order matters. An open config edit wins over navigation, so Esc during an
                // edit only cancels it, and a second Esc then goes back. Each edit check also
                // requires its section to be the selected detalle, so a module still in edit mode
                // while another section is shown does not capture Esc.
                when {
                    esEscape && enEdicion -> { inventario?.cancelarEdicion(); true }
                    esEscape && enEdicionVentas -> { ventas?.cancelarEdicion(); true }
                    esEscape && enEdicionTicket -> { ticket?.cancelarEdicion(); true }
                    // While imagenPorEncuadrar is set this branch does not match and the event is
                    // returned unhandled, so Esc reaches whatever handles the cropping step. On
                    // INFO, Esc is also left unhandled.
                    esEscape && uiState.value.detalle != EmpresaDetalle.INFO &&
                        uiState.value.imagenPorEncuadrar == null -> {
                        // Fuera del índice y sin imagen por encuadrar, ESC vuelve atrás.
                        viewModel.volver(); true
                    }
                    // F5 solo recarga el perfil en el índice de Empresa.
                    event.key == Key.F5 && uiState.value.detalle == EmpresaDetalle.INFO -> {
                        // F5 calls cargarPerfil, while the header's reload button calls recargar
                        // and the full-screen error view calls refrescar; these are separate view
                        // model entry points.
                        viewModel.cargarPerfil(); true
                    }
                    else -> false
                }
            },
        color = cs.background,
    ) {
        // All collected states are passed down together, so within one composition the panels and
        // the list work from the same module state the key handler reads.
        EmpresaContent(
            viewModel, uiState, miPlan, inventario, ventas, ticket, modulos,
            nivelInventario, inventarioState, ventasState, ticketState,
        )
    }
}

// Left-hand panel of the company screen: a scrollable column with the hero card and the list of
// section actions, each shown only when its feature flag or role allows it.
@Composable
private fun PanelIzquierdo(
    state: EmpresaUiState,
    viewModel: EmpresaViewModel,
    conMiPlan: Boolean,
    conInventario: Boolean,
    conVentas: Boolean,
    conTicket: Boolean,
    conFel: Boolean,
    modifier: Modifier,
) {
    // The profile may still be null here; the hero card gets a fallback profile and the invoicing
    // entry treats a missing profile as not using FEL.
    val perfil = state.perfil
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        // With no profile in the state, the card gets one built with only an id, so the left
        // column renders before loading finishes. The edit callbacks are remembered per view
        // model, so each recomposition reuses the same lambdas.
        EmpresaHeroCard(
            perfil = perfil ?: EmpresaPerfilResponse(id = 0L),
            puedeEditar = viewModel.puedeEditar,
            onEditarLogo = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.LOGO) } },
            onEditarPortada = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.PORTADA) } },
        )

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The information entry is always listed and is highlighted when detalle is INFO.
                // Every onClick is wrapped in remember(viewModel), so it keeps its lambda instance
                // while the view model stays the same.
                AccionFila(
                    titulo = "Información de la empresa",
                    icono = AppIcons.Business,
                    subtitulo = "Datos, contacto, horario y color",
                    seleccionado = state.detalle == EmpresaDetalle.INFO,
                    onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.INFO) } },
                )
                // Everything below, including the config, invoicing and plan entries, sits under
                // puedeEditar. A user without edit rights sees only the information entry.
                if (viewModel.puedeEditar) {
                    AccionFila(
                        titulo = "Editar información",
                        icono = AppIcons.Edit,
                        subtitulo = "Datos fiscales, contacto y horario",
                        seleccionado = state.detalle == EmpresaDetalle.EDITAR,
                        onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.EDITAR) } },
                    )
                    // Config por vertical: solo el submenú que corresponda al negocio.
                    if (conInventario) {
                        // conInventario already combines the presence of the inventory view model
                        // with the level's muestraModulosAvanzados flag, so this entry can
                        // disappear at lower inventory levels even when the module exists.
                        AccionFila(
                            titulo = "Configuración de inventario",
                            icono = AppIcons.Inventory2,
                            subtitulo = "Costeo, stock y alertas",
                            seleccionado = state.detalle == EmpresaDetalle.CONFIG_INVENTARIO,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.CONFIG_INVENTARIO) } },
                        )
                    }
                    // The ticket and sales entries need only their view model to be present. The
                    // list order is inventory, ticket, sales, which differs from the order of the
                    // panels in EmpresaContent.
                    if (conTicket) {
                        AccionFila(
                            titulo = "Configuración de ticket",
                            icono = AppIcons.ReceiptLong,
                            subtitulo = "Formato e impresión del ticket",
                            seleccionado = state.detalle == EmpresaDetalle.CONFIG_TICKET,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.CONFIG_TICKET) } },
                        )
                    }
                    if (conVentas) {
                        AccionFila(
                            titulo = "Configuración de ventas",
                            icono = AppIcons.ShoppingCart,
                            subtitulo = "Carrito, cobro, precios y sincronización",
                            seleccionado = state.detalle == EmpresaDetalle.CONFIG_VENTAS,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.CONFIG_VENTAS) } },
                        )
                    }
                    // Facturación electrónica solo si la empresa la usa y conFel está activo.
                    if (conFel && perfil?.usaFEL == true) {
                        // usaFEL == true treats both a missing profile and a null flag as not
                        // using electronic invoicing, so the entry stays hidden until the profile
                        // confirms it.
                        AccionFila(
                            titulo = "Facturación electrónica",
                            icono = AppIcons.Description,
                            subtitulo = "Estado de tu activación FEL",
                            seleccionado = state.detalle == EmpresaDetalle.FACTURACION_ELECTRONICA,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.FACTURACION_ELECTRONICA) } },
                        )
                    }
                    // Mi plan also requires esAdmin, on top of puedeEditar from the enclosing
                    // block, and a supplied plan composable.
                    if (viewModel.esAdmin && conMiPlan) {
                        AccionFila(
                            titulo = "Mi plan y uso",
                            icono = AppIcons.Payments,
                            subtitulo = "Plan, suscripción y uso",
                            seleccionado = state.detalle == EmpresaDetalle.MI_PLAN,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.MI_PLAN) } },
                        )
                    }
            }
        }
    }

}

@Composable
private fun EmpresaHeroCard(
    perfil: EmpresaPerfilResponse,
    puedeEditar: Boolean,
    onEditarLogo: () -> Unit,
    onEditarPortada: () -> Unit,
) {
    // Card at the top of the left column: a cover band with edit controls, then a row with the
    // logo, names, tax number and a status badge. puedeEditar decides whether the click and hover
    // modifiers are attached and whether the edit badges and hover overlay are composed.
    val cs = AppTheme.colorScheme
    // The interaction source is attached through hoverable only when puedeEditar is true, so for
    // read-only users hoverPortada stays false and the overlay never shows.
    val interaccionPortada = remember { MutableInteractionSource() }
    val hoverPortada by interaccionPortada.collectIsHoveredAsState()

    AppSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppTheme.shapes.large,
        color = cs.surface,
        border = BorderStroke(Dimens.borderWidth, appDividerColor),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            // ===========================================================
            // Banda de portada, recortada al radio superior.
            // ===========================================================
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(
                        AppTheme.shapes.large.copy(
                            bottomStart = CornerSize(0.dp),
                            bottomEnd = CornerSize(0.dp),
                        )
                    )
                    .semantics {
                        // The accessibility onClick is always declared, but it calls
                        // onEditarPortada only when puedeEditar; it returns true in both cases.
                        contentDescription = "Zona de portada de la empresa"
                        if (puedeEditar) webTooltip("Editar portada")
                        onClick(label = "Editar portada") {
                            if (puedeEditar) onEditarPortada()
                            true
                        }
                    }
                    .then(
                        if (puedeEditar) Modifier
                            .hoverable(interaccionPortada)
                            .clickable(onClick = onEditarPortada)
                        else Modifier
                    ),
            ) {
                // The banner image is composed first in the Box, so the ownership badge, the edit
                // badge and the hover overlay that follow are drawn on top of it.
                EmpresaBannerImagen(urlPortada = perfil.urlImagenEmpresa)

                // Bandera de jerarquía usando el primario semántico.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(Dimens.screenPadding)
                        .semantics { contentDescription = "Sistema propietario: TiendaApp" }
                        .clip(AppTheme.shapes.small)
                        .background(cs.primary)
                        .padding(
                            horizontal = Dimens.spaceSmall,
                            vertical = Dimens.space2xs,
                        ),
                ) {
                    Text(
                        text = "Sistema propietario: TiendaApp",
                        style = AppTheme.typography.labelSmall,
                        color = cs.onPrimary,
                    )
                }

                // The top-right badge opens the same cover editor as clicking anywhere on the
                // band.
                if (puedeEditar) {
                    InsigniaEditar(
                        descripcion = "Editar portada",
                        onClick = onEditarPortada,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(Dimens.spaceSmall)
                            .semantics { contentDescription = "Botón visual: Editar portada" },
                    )
                }

                // The centered edit icon fades in and out with hoverPortada. The circle behind it
                // is the scrim color at 32% alpha, so the cover stays visible through it.
                if (puedeEditar) {
                    androidx.compose.animation.AnimatedVisibility(
                        visible = hoverPortada,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .semantics { contentDescription = "Superposición interactiva de edición" },
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        Box(
                            modifier = Modifier
                                .semantics { contentDescription = "Superposición de edición activa" }
                                .size(56.dp)
                                .clip(CircleShape)
                                .background(cs.scrim.copy(alpha = 0.32f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Edit,
                                contentDescription = "Ícono visual: Editar portada",
                                tint = Color.White,
                            )
                        }
                    }
                }
            }

            // Identidad visual (logo + nombre + razón social).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.screenPadding),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Contenedor del logo con crossfade: el cambio de imagen
                // se difunde durante Dimens.animMedium. El ancho se acota en
                // vez del alto: el logo crece hasta su proporción natural
                // sin distorsionarse.
                Box(
                    modifier = Modifier
                        .semantics {
                            // As with the cover, the semantic click is always declared but calls
                            // onEditarLogo only when puedeEditar, and it still reports true.
                            contentDescription = "Zona de logo de la empresa"
                            onClick(label = "Editar logo") {
                                if (puedeEditar) onEditarLogo()
                                true
                            }
                        }
                        .then(if (puedeEditar) Modifier.clickable(onClick = onEditarLogo) else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    // Crossfade is keyed on urlLogo. An unchanged URL keeps the current image with
                    // no animation, and a null URL is passed on to EmpresaLogoAdaptativo like any
                    // other value.
                    Crossfade(
                        targetState = perfil.urlLogo,
                        animationSpec = androidx.compose.animation.core.tween(Dimens.animMedium),
                        label = "logoEmpresa",
                    ) { urlLogo ->
                        EmpresaLogoAdaptativo(url = urlLogo)
                    }

                    // The badge is aligned to the bottom-end corner of the logo box and drawn over
                    // the logo, since it follows the Crossfade in the Box.
                    if (puedeEditar) {
                        InsigniaEditar(
                            descripcion = "Editar logo",
                            onClick = onEditarLogo,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .semantics { contentDescription = "Botón visual: Editar logo" },
                        )
                    }
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .semantics { contentDescription = "Bloque de identidad comercial" },
                    verticalArrangement = Arrangement.spacedBy(Dimens.space2xs),
                ) {
                    // Both names use orEmpty, so a null field renders as empty text. Each name is
                    // capped at two lines with an ellipsis, so long names cannot push the status
                    // badge out of the row.
                    Text(
                        modifier = Modifier.semantics { contentDescription = "Nombre comercial de la empresa" },
                        text = perfil.nombreComercial.orEmpty(),
                        style = AppTheme.typography.titleLarge,
                        color = cs.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        modifier = Modifier.semantics { contentDescription = "Razón social de la empresa" },
                        text = perfil.nombreFiscal.orEmpty(),
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        modifier = Modifier.semantics { contentDescription = "RUC de la empresa: ${perfil.nit.orEmpty()}" },
                        text = "RUC ${perfil.nit.orEmpty()}",
                        style = AppTheme.typography.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                }

                // Bandera de estado operativo con colores de contenedor semánticos.
                Box(
                    modifier = Modifier
                        .semantics { contentDescription = "Estado operativo: ${if (perfil.estado == true) "Activa" else "Inactiva"}" }
                        .clip(AppTheme.shapes.small)
                        .background(if (perfil.estado == true) cs.primaryContainer else cs.errorContainer)
                        .padding(
                            horizontal = Dimens.spaceSmall,
                            vertical = Dimens.space2xs,
                        ),
                ) {
                    // Only estado == true counts as active. false and null both render as
                    // Inactiva, in the error-container colors.
                    Text(
                        text = if (perfil.estado == true) "Activa" else "Inactiva",
                        style = AppTheme.typography.labelSmall,
                        color = if (perfil.estado == true) cs.onPrimaryContainer else cs.onErrorContainer,
                    )
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Subcomposables
// ---------------------------------------------------------------------------

// Logo adaptativo: contenedor de 96 dp de alto y entre 96 y 240 dp de ancho,
// con fondo blanco y borde. La imagen se ajusta con ContentScale.Fit para
// conservar su proporción.
@Composable
fun EmpresaLogoAdaptativo(url: String?, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = modifier
            .height(96.dp)
            .widthIn(min = 96.dp, max = 240.dp)

            .clip(AppTheme.shapes.large)
            .background(Color.White)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
            .padding(Dimens.spaceMedium),
        contentAlignment = Alignment.Center,
    ) {
        // The image takes the full inner height and at least 80 dp of width, and ContentScale.Fit
        // scales it inside whatever width the 96 to 240 dp box settles on. A BusinessCenter icon
        // tinted primary is passed as AppImagenRemota's respaldo slot.
        AppImagenRemota(
            url = url,
            contentDescription = "Logo de la empresa",
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(min = 80.dp),
            contentScale = ContentScale.Fit,
            respaldo = {
                Icon(
                    imageVector = Icons.Filled.BusinessCenter,
                    contentDescription = "Placeholder de logo",
                    tint = cs.primary,
                )
            },
        )
    }
}

@Composable
private fun InsigniaEditar(
    descripcion: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Round 32 dp edit badge inside a tooltip that shows descripcion. A click goes to onClick, and
    // the inner icon's description is descripcion prefixed with "Ícono visual: ".
    val cs = AppTheme.colorScheme
    AppTooltip(descripcion) {
        Box(
            modifier = modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(color = cs.surface, shape = CircleShape)
                .border(Dimens.borderWidth, appDividerColor, CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Edit,
                contentDescription = "Ícono visual: $descripcion",
                modifier = Modifier.size(16.dp),
                tint = cs.primary,
            )
        }
    }
}

// Selectable list row with an icon, a title, a subtitle and a trailing
// chevron or "coming soon" badge; "coming soon" rows are dimmed and not clickable.
@Composable
private fun AccionFila(
    titulo:        String,
    icono:         ImageVector,
    subtitulo:     String,
    seleccionado:  Boolean,
    proximamente:  Boolean = false,
    onClick:       () -> Unit,
) {
    // alpha halves the opacity of the icon and both texts for proximamente rows; other rows use
    // full opacity.
    val cs = AppTheme.colorScheme
    val alpha = if (proximamente) 0.5f else 1f

    // clip comes before background and clickable, so the highlight and the click feedback follow
    // the rounded shape. Padding comes last, so it lies inside the clickable area and the whole
    // row reacts to the pointer.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (seleccionado) cs.secondaryContainer else Color.Transparent)
            .then(
                if (proximamente) Modifier
                else Modifier
                    .appHover()
                    .desktopPointer()
                    .clickable(onClick = onClick)
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium + 2.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            imageVector = icono,
            contentDescription = null,
            tint = (if (seleccionado) cs.onSecondaryContainer else cs.onSurfaceVariant)
                .copy(alpha = alpha),
        )
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo,
                style = AppTheme.typography.bodyMedium,
                color = (if (seleccionado) cs.onSecondaryContainer else cs.onSurface)
                    .copy(alpha = alpha),
                fontWeight = if (seleccionado) FontWeight.SemiBold else FontWeight.Normal,
            )
            AppText(
                text = subtitulo,
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant.copy(alpha = alpha),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Trailing slot: a "Próx." badge for upcoming rows, a chevron for other unselected rows,
        // and nothing for the selected row.
        if (proximamente) {
            Box(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.surfaceContainerHigh)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                AppText(
                    text = "Próx.",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        } else if (!seleccionado) {
            AppIcon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cs.onSurfaceVariant,
            )
        }
    }
}

// ─── ENCABEZADO DETALLE ──────────────────────────────────────────────────────

@Composable
fun EncabezadoDetalle(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    onVolver: (() -> Unit)? = null,
    acciones: @Composable RowScope.() -> Unit = {}
) {
    // Detail header used by every right-pane section: optional back button, a 44 dp icon tile, a
    // title and subtitle taking the free width, then the caller's actions at the trailing end. The
    // end padding is twice the start, so the actions line up with the doubled inset of the panels'
    // content.
    val cs = AppTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().padding(
            start   = Dimens.spaceExtraLarge,
            top     = Dimens.spaceExtraLarge,
            end     = Dimens.spaceExtraLarge * 2,
            bottom  = Dimens.spaceLarge
        ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Botón volver (si hay)
        if (onVolver != null) {
            // The tooltip mentions Esc because EmpresaScreen maps Esc to back or cancel for these
            // sections. The button itself only calls onVolver.
            AppTooltip(text = "Volver (Esc)") {
                IconButton(onVolver) {
                    AppIcon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver", tint = cs.onSurfaceVariant)
                }
            }
        } else {
            // Without a back button, a small spacer keeps the icon tile away from the start edge.
            Spacer(Modifier.width(Dimens.spaceMedium))
        }

        // Ícono contextual en caja primaryContainer
        Box(
            Modifier.size(44.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icono, null, Modifier.size(24.dp), cs.onPrimaryContainer)
        }

        // Título + subtítulo
        Column(
            modifier            = Modifier.weight(1f)
        ) {
            AppText(
                titulo,
                style      = AppTheme.typography.headlineSmall,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                color      = cs.onSurface
            )
            AppText(
                subtitulo,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
        }

        // Acciones específicas de la pantalla
        acciones()
    }
}

@Composable
fun SeccionEmpresa(
    icon: ImageVector,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Card for one group of data: a header with an icon tile, a title and a subtitle, then the
    // caller's content in a ColumnScope, so rows added by the caller stack vertically under the
    // header. The caller's modifier is extended with fillMaxWidth.
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Cabecera de la sección: icono en "tile" + título + subtítulo
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(cs.primaryContainer)
                        .padding(8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(icon, contentDescription = null, tint = cs.primary)
                }
                Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                    // The title is uppercased at render time with extra letter spacing, so callers
                    // pass it in normal case.
                    AppText(
                        text = title.uppercase(),
                        style = AppTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.primary,
                        letterSpacing = 0.8.sp,
                    )
                    AppText(
                        text = subtitle,
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            content()
        }
    }
}

/** Un renglón de dato dentro de una sección (rótulo arriba, valor abajo). */
@Composable
private fun DatoEmpresa(
    rotulo: String,
    valor: String?,
    vacio: String = "—",
    accion: (@Composable () -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = rotulo,
                style = AppTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
            // Null, empty and whitespace-only values all show the vacio text. Example: valor = "
            // " gives texto = "—" with esVacio true, so it renders in normal weight and the muted
            // color. valor = "ABC" renders in semibold onSurface.
            val texto = valor?.takeIf { it.isNotBlank() } ?: vacio
            val esVacio = valor.isNullOrBlank()
            AppText(
                text = texto,
                style = AppTheme.typography.bodyLarge,
                fontWeight = if (esVacio) FontWeight.Normal else FontWeight.SemiBold,
                color = if (esVacio) cs.onSurfaceVariant else cs.onSurface,
            )
        }
        // The optional trailing action sits outside the weighted column, so the text column
        // shrinks to make room for it.
        if (accion != null) {
            accion()
        }
    }
}

@Composable
private fun EmpresaInfoPanel(
    state: EmpresaUiState,
    viewModel: EmpresaViewModel
) {
    // Read-only information section: a header with reload and edit actions, a progress bar while
    // loading, then two equal columns of data cards in one vertically scrolling row. It only reads
    // state.perfil, so every field below may be null while the profile is missing.
    val perfil = state.perfil
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EncabezadoDetalle(
            icono = AppIcons.business,
            titulo = "Información de la empresa",
            subtitulo = "Datos fiscales, contacto, horario y color de marca",
            acciones = { EncabezadoAcciones(viewModel, state) }
        )

        // The bar shows on every load, reloads included. EmpresaContent switches to the
        // full-screen loader only when there is no profile, so here the bar marks a refresh over
        // data already on screen.
        if (state.isLoading) {
            AppLinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge * 2)
            )
        }

        // Dos columnas equilibradas; el encabezado se mantiene arriba y la fila completa
        // se desplaza verticalmente cuando el contenido desborda.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = Dimens.spaceExtraLarge * 2,
                    top = Dimens.spaceSmall,
                    end = Dimens.spaceExtraLarge * 2,
                    bottom = Dimens.spaceExtraLarge * 2
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top
        ) {
            // Left column: identification, fiscal and contact. The right column holds region, the
            // optional referral code, the schedule and the color. Both use weight(1f), so they
            // split the width evenly.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.Start
            ) {
                SeccionEmpresa(
                    icon = AppIcons.badge,
                    title = "Identificación",
                    subtitle = "Nombre comercial, NIT y nombre fiscal",
                    content = { DatosNombresEmpresa(perfil) }
                )
                SeccionEmpresa(
                    icon = AppIcons.accountBalance,
                    title = "Fiscal",
                    subtitle = "Régimen y dirección fiscal",
                    content = { DatosFiscalesEmpresa(perfil) }
                )
                SeccionEmpresa(
                    icon = AppIcons.contactPhone,
                    title = "Contacto",
                    subtitle = "Teléfono y correo electrónico",
                    content = { DatosContactoEmpresa(perfil) }
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.Start
            ) {
                SeccionEmpresa(
                    icon = AppIcons.place,
                    title = "Localización",
                    subtitle = "Idioma y zona horaria",
                    content = { DatosRegionalEmpresa(perfil) }
                )
                // The referral card is composed only for a non-blank code; a null, empty or
                // spaces-only code hides the whole section.
                val codigo = perfil?.codigoReferido?.takeIf { it.isNotBlank() }
                if (codigo != null) {
                    SeccionEmpresa(
                        icon = AppIcons.share,
                        title = "Código de referido",
                        subtitle = "Compártelo para invitar a otras empresas",
                        content = { CodigoReferidoSeccion(codigo) }
                    )
                }
                // The schedule card gets activo only when horarioRestringido is exactly true. The
                // day summary assumes all seven days (1..7) when horarioDias is null.
                HorarioServicioReadOnlyCard(perfil?.horarioRestringido == true, HorarioServicioCalculator.textoDias(perfil?.horarioDias?.toSet() ?: (1..7).toSet()), perfil)
                // When colorSeed is null, or parseColorSeed maps it to null, the field shows the
                // default-theme text and a neutral swatch.
                ColorTemaReadOnlyField(perfil?.colorSeed)
            }
        }
    }
}

/** Acción "copiar al portapapeles" con visto fugaz de confirmación. */
@Composable
private fun CampoCodigoReferido(codigo: String) {
    val clipboard = androidx.compose.ui.platform.LocalClipboardManager.current
    var copiado by remember { mutableStateOf(false) }
    // The effect restarts whenever copiado changes; on true it waits 2 s and resets it, which
    // brings back the copy icon. A second click within those 2 s sets copiado to true again, which
    // is not a change, so the timer is not extended.
    LaunchedEffect(copiado) {
        if (copiado) {
            kotlinx.coroutines.delay(2000)
            copiado = false
        }
    }
    // The code is shown as a DatoEmpresa row with the copy button as its trailing action. A click
    // writes the code to the clipboard as an AnnotatedString and then switches the icon to a
    // tertiary check.
    DatoEmpresa(
        rotulo = "Código de referido",
        valor = codigo,
        accion = {
            IconButton(
                onClick = {
                    clipboard.setText(AnnotatedString(codigo))
                    copiado = true
                },
            ) {
                Icon(
                    imageVector = if (copiado) Icons.Rounded.Check else Icons.Rounded.ContentCopy,
                    contentDescription = if (copiado) "Copiado" else "Copiar código",
                    tint = if (copiado) AppTheme.colorScheme.tertiary else AppTheme.colorScheme.primary,
                )
            }
        },
    )
}

/** Tarjeta de horarios en modo lectura (información para el usuario final). */
@Composable
private fun HorarioServicioReadOnlyCard(perfil: EmpresaPerfilResponse?) {
    // Schedule card that takes only the profile and lists perfil.horariosSemanales row by row; the
    // preview uses it, while the information panel uses the overload with activo and resumen.
    val cs = AppTheme.colorScheme
    // Only horarioRestringido == true counts as restricted. A null profile or a null flag shows
    // the unrestricted message.
    val activo = perfil?.horarioRestringido == true
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Horario de servicio",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(4.dp))
        if (!activo) {
            Text(
                "Sin horario restringido: la empresa procesa pedidos en cualquier momento.",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        } else {
            // When restricted, there is one row per entry in horariosSemanales: the day name on
            // the left, then "inicio – fin" in tertiary for open days, or "Cerrado" in the error
            // color. A null or empty list renders only the title.
            perfil?.horariosSemanales?.forEach { horario ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        horario.diaSemana,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        if (horario.abierto) {
                            "${horario.horaInicio} – ${horario.horaFin}"
                        } else {
                            "Cerrado"
                        },
                        style = MaterialTheme.typography.labelLarge,
                        color = if (horario.abierto) cs.tertiary else cs.error,
                    )
                }
            }
        }
    }
}

@Composable
private fun FranjaFila(etiqueta: String, inicio: String?, fin: String?) {
    // One time-band row: a clock icon, a label taking the free width, and a pill with the band
    // converted by hora12.
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(
            icono = AppIcons.accessTime,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = cs.onSurfaceVariant,
        )
        AppText(
            text = etiqueta,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        // Both ends go through hora12, and the pill shows a range only when both parse; otherwise
        // it shows "—". Example: inicio "07:00:00" and fin "19:00:00" give "7:00 AM – 7:00 PM",
        // while a null fin gives "—".
        val ini = hora12(inicio)
        val f = hora12(fin)
        Box(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .background(cs.secondaryContainer.copy(alpha = 0.6f))
                .padding(horizontal = Dimens.spaceMedium, vertical = 4.dp),
        ) {
            AppText(
                text = if (ini != null && f != null) "${ini} – ${f}" else "—",
                style = AppTheme.typography.labelSmall,
                color = cs.onSecondaryContainer,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

// Read-only theme color field: an icon, a label with a short description
// and a swatch showing the seed color (or the default surface color).
@Composable
private fun ColorTemaReadOnlyField(
    colorSeed: String?,
) {
    val colorScheme = AppTheme.colors
    // The result of parseColorSeed is wrapped with Color. A null result drives both the
    // default-theme description and the swatch fallback to surfaceContainerHigh.
    val color = parseColorSeed(colorSeed)?.let(::Color)

    SeccionEmpresa(AppIcons.palette, "Color de marca", "Color del tema de la app") {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                icon = AppIcons.storefront,
                contentDescription = null,
                tint = colorScheme.onSurfaceVariant,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Color del tema",
                    color = colorScheme.onSurface,
                    style = AppTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = if (color != null) {
                        "El sistema lo armoniza con toda la app para generar sus distintas tonalidades."
                    } else {
                        "Tema por defecto de Gartadex, sin color de semilla personalizado."
                    },
                    color = colorScheme.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
            // A 30 dp swatch with a divider-colored border, so a seed close to the background
            // still has a visible edge.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(shape = AppTheme.shapes.large)
                    .background(color ?: colorScheme.surfaceContainerHigh)
                    .border(
                        width = Dimens.borderWidth,
                        color = appDividerColor,
                        shape = AppTheme.shapes.large,
                    )
            )
        }
    }
}

/**
 * Convierte una hora "HH:mm[:ss]" a formato de 12 horas ("h:mm AM/PM").
 * Devuelve null si la hora no se puede interpretar.
 */
fun hora12(hora: String?): String? {
    if (hora == null) return null
    // Splitting on ':' ignores seconds when present. Minutes keep their first two characters and
    // default to "00" when missing. Example: "19:05:30" gives p = [19, 05, 30], h = 19, m = "05".
    val p = hora.split(":")
    // A missing or non-numeric hour makes the whole result null, for example "abc" or ":30".
    val h = p.getOrNull(0)?.toIntOrNull() ?: return null
    val m = p.getOrNull(1)?.take(2) ?: "00"
    // Midnight maps to 12, hours 1 to 12 stay as they are, and 13 to 23 drop 12. Example: 0 gives
    // 12, 12 gives 12, 19 gives 7.
    val h12 = when {
        h == 0 -> 12
        h <= 12 -> h
        h <= 23 -> h - 12
        else -> h
    }
    // AM or PM comes from the original hour, so 0 (shown as 12) is AM and 12 is PM. Example:
    // "00:30" gives "12:30 AM", "12:15" gives "12:15 PM", "9" gives "9:00 AM".
    val am = h < 12
    return "$h12:$m ${if (am) "AM" else "PM"}"
}

@Preview(name = "Empresa - información", widthDp = 1200, heightDp = 760)
@Composable
private fun EmpresaInfoPreview() {
    // Design-time preview at 1200 x 760 dp with a filled-in sample profile, including a restricted
    // schedule, a second day list and a color seed, so the read-only cards show their active
    // states.
    TiendaAppSaaSTheme {
        EmpresaInfoPreviewSurface(
            perfil = EmpresaPerfilResponse(
                id                  = 1L,
                nombreComercial     = "Ferretería El Martillo",
                nit                 = "1234567-8",
                nombreFiscal        = "El Martillo, S.A.",
                direccionFiscal     = "6a. avenida 10-20, zona 1",
                telefonoContacto    = "5555-1234",
                correoContacto      = "ventas@ferreteria.example",
                regimenFiscal       = "GENERAL",
                idioma              = "es",
                zonaHoraria         = "America/Guatemala",
                codigoReferido      = "MARTILLO26",
                planActual          = 2L,
                colorSeed           = "#2E7D32FF",
                horarioRestringido  = true,
                horarioInicio1      = "07:00:00",
                horarioFin1         = "19:00:00",
                horarioDias         = listOf(1, 2, 3, 4, 5, 6),
                limiteUsuarios      = 10L,
                limiteBodegas       = 120L,
            ),
        )
    }
}

/**
 * Contenido principal de la pantalla Empresa: vista de carga, vista de error o el layout de dos
 * paneles (lista de secciones a la izquierda, detalle de la sección activa a la derecha).
 */
@Composable
private fun EmpresaContent(
    viewModel: EmpresaViewModel,
    state: State<EmpresaUiState>,
    miPlan: (@Composable (Modifier) -> Unit)?,
    inventario: ConfiguracionInventarioViewModel?,
    ventas: ConfiguracionVentasViewModel?,
    ticket: ConfiguracionTicketViewModel?,
    modulos: EmpresaModulos,
    nivelInventario: State<NivelInventario>,
    inventarioState: ConfiguracionInventarioUiState?,
    ventasState: ConfiguracionVentasUiState?,
    ticketState: ConfiguracionTicketUiState?,
) {
    // The full-screen loading and error views apply only while no profile has been received. Once
    // a profile exists, later loads or errors keep the two-pane layout and the panels show them
    // instead. Example: isLoading true with a profile already present falls to else.
    when {
        state.value.isLoading && state.value.perfil == null -> {
            LoadingStateView(modifier = Modifier.fillMaxSize())
        }
        state.value.error != null && state.value.perfil == null -> {
            // Retry here calls refrescar, which is separate from the header's recargar and from
            // F5's cargarPerfil.
            ErrorStateView(
                description = state.value.error!!,
                onRefresh = { viewModel.refrescar() },
                modifier = Modifier.fillMaxSize(),
            )
        }
        else -> {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The left pane is fixed at 340 dp. These flags decide which entries the list
                // shows: conInventario needs both the view model and the level's
                // muestraModulosAvanzados, and conFel needs only a supplied invoicing view model.
                PanelIzquierdo(
                    state = state.value,
                    viewModel = viewModel,
                    conMiPlan = miPlan != null,
                    conInventario =
                        inventario != null && nivelInventario.value.muestraModulosAvanzados,
                    conVentas = ventas != null,
                    conTicket = ticket != null,
                    conFel = modulos.fel != null,
                    modifier = Modifier.width(340.dp).fillMaxHeight(),
                )
                // The right pane takes the remaining width and picks its content from detalle.
                Box(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    when (val s = state.value) {
                        else -> {
                            when (s.detalle) {
                                EmpresaDetalle.INFO -> EmpresaInfoPanel(state = s, viewModel = viewModel)
                                EmpresaDetalle.EDITAR -> EmpresaEditarPanel(state = s, viewModel = viewModel)
                                // LOGO and PORTADA are both handled by EmpresaImagenPanel, which
                                // receives the whole state together with the view model.
                                EmpresaDetalle.LOGO,
                                EmpresaDetalle.PORTADA,
                                -> EmpresaImagenPanel(state = s, viewModel = viewModel)
                                // Each config panel renders only when both its view model and its
                                // collected state exist; otherwise the right pane stays empty for
                                // that detalle. Its back action goes to INFO through
                                // seleccionarDetalle, not through volver as Esc does.
                                EmpresaDetalle.CONFIG_INVENTARIO -> {
                                    if (inventario != null && inventarioState != null) {
                                        ConfigInventarioPanel(
                                            state = inventarioState,
                                            vm = inventario,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                EmpresaDetalle.CONFIG_VENTAS -> {
                                    if (ventas != null && ventasState != null) {
                                        ConfigVentasPanel(
                                            state = ventasState,
                                            vm = ventas,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // The ticket panel also receives the optional vistaPrevia
                                // composable from EmpresaModulos.
                                EmpresaDetalle.CONFIG_TICKET -> {
                                    if (ticket != null && ticketState != null) {
                                        ConfigTicketPanel(
                                            state = ticketState,
                                            vm = ticket,
                                            vistaPrevia = modulos.vistaPreviaTicket,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // The panel appears only when modulos.fel is supplied. The usaFEL
                                // check that hides the list entry is not repeated here.
                                EmpresaDetalle.FACTURACION_ELECTRONICA -> {
                                    modulos.fel?.let { fel ->
                                        FacturacionElectronicaPanel(
                                            vm = fel,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // Mi plan builds its header here and passes the plan composable a
                                // modifier that takes the rest of the height. With miPlan null,
                                // only the header is shown.
                                EmpresaDetalle.MI_PLAN -> {
                                    Column(
                                        modifier = Modifier.fillMaxSize(),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start,
                                    ) {
                                        EncabezadoDetalle(
                                            icono = AppIcons.payments,
                                            titulo = "Mi plan y uso",
                                            subtitulo = "Plan, suscripción y uso",
                                            onVolver = {
                                                viewModel.seleccionarDetalle(EmpresaDetalle.INFO)
                                            },
                                        )
                                        miPlan?.invoke(Modifier.weight(1f).fillMaxWidth())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// This part of the hero card content lays out the cover photo with its edit
// controls, the company logo with its edit control, the trade name and the plan badge.
@Composable
private fun EmpresaHeroCardContenido(
    puedeEditar: Boolean,
    portadaHover: MutableInteractionSource,
    onEditarPortada: () -> Unit,
    perfil: EmpresaPerfilResponse?,
    cs: ColorScheme,
    hoverPortada: State<Boolean>,
    onEditarLogo: () -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // ── Imagen de portada (hero) ──────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .then(
                    if (puedeEditar) Modifier
                        .hoverable(portadaHover)
                        .desktopPointer()
                        .clickable(onClick = onEditarPortada)
                    else Modifier
                )
        ) {
            AppImagenRemota(
                url = perfil?.urlImagenEmpresa,
                contentDescription = "Portada empresa",
                modifier = Modifier
                    .fillMaxSize()
                    .background(cs.primaryContainer)
            )
            // Overlay oscuro permanente para legibilidad
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = if (hoverPortada.value) 0.45f else 0.25f))
            )
            // Hint "Cambiar portada" al hacer hover
            if (puedeEditar) {
                if (hoverPortada.value) {
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                    ) {
                        AppIcon(icon = AppIcons.photoCamera, contentDescription = null, tint = Color.White)
                        AppText(
                            text = "Cambiar portada",
                            color = Color.White,
                            style = AppTheme.typography.labelLarge
                        )
                    }
                }
                // Insignia siempre visible
                InsigniaEditar(
                    descripcion = "Cambiar portada",
                    onClick = onEditarPortada,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Dimens.spaceMedium)
                )
            }
        }

        Spacer(Modifier.height(Dimens.spaceLarge))

        // ── Logo con insignia editar ──────────────────────────────────────────
        Box(contentAlignment = Alignment.BottomEnd) {
            EmpresaLogoAdaptativo(
                url = perfil?.urlLogo,
                modifier = Modifier
                    .then(
                        if (puedeEditar) Modifier
                            .desktopPointer()
                            .clickable(onClick = onEditarLogo)
                        else Modifier
                    )
            )
            // Insignia editar logo
            if (puedeEditar) {
                InsigniaEditar(
                    descripcion = "Cambiar logo",
                    onClick = onEditarLogo,
                    modifier = Modifier.offset(x = 6.dp, y = 6.dp)
                )
            }
        }

        Spacer(Modifier.height(Dimens.spaceLarge))

        AppText(
            text = perfil?.nombreComercial ?: "—",
            style = AppTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge)
        )
        // Plan badge
        perfil?.planActual?.let { plan ->
            Spacer(Modifier.height(Dimens.spaceMedium))
            Box(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.primary)
                    .padding(horizontal = Dimens.spaceLarge, vertical = 4.dp)
            ) {
                AppText(
                    text = "Plan $plan",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onPrimary
                )
            }
        }
        Spacer(Modifier.height(Dimens.spaceExtraLarge))
    }
}

// ── HERO ─────────────────────────────────────────────────────────────────────

// Placeholder icon shown by EmpresaLogoAdaptativo when there is no logo to display.
@Composable
private fun EmpresaLogoAdaptativoIcono(cs: ColorScheme) = AppIcon(
    AppIcons.storefront, null, Modifier.size(40.dp), cs.onSurfaceVariant
)

// Round camera badge used by InsigniaEditar to start editing an image.
@Composable
private fun InsigniaEditarContenido(
    modifier: Modifier,
    cs: ColorScheme,
    onClick: () -> Unit,
    descripcion: String,
) = Box(
    modifier         = modifier
        .size(32.dp)
        .clip(CircleShape)
        .background(cs.primary)
        .border(2.dp, cs.surface, CircleShape)
        .desktopPointer()
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center,
) {
    AppIcon(
        AppIcons.photoCamera, descripcion, Modifier.size(16.dp), cs.onPrimary
    )
}

// ── DETALLE — ENCABEZADO ──────────────────────────────────────────────────────

// Back button shown in EncabezadoDetalle.
@Composable
private fun EncabezadoDetalleVolver(
    onVolver: () -> Unit,
    cs:       ColorScheme
) = AppIconButton(onVolver) {
    EncabezadoDetalleIcono(cs)
}

@Composable
private fun EncabezadoDetalleIcono(cs: ColorScheme) = AppIcon(
    AppIcons.arrowBack, "Volver", tint = cs.onSurfaceVariant
)

/** Acciones del encabezado: recargar siempre y editar solo si el usuario tiene permiso. */
@Composable
private fun EncabezadoAcciones(viewModel: EmpresaViewModel, state: EmpresaUiState) {
    // Reload calls recargar and is disabled while state.isLoading. Its label mentions F5, which
    // EmpresaScreen maps to cargarPerfil on INFO.
    AppToolbarButton(
        icon = AppIcons.refresh,
        onClick = { viewModel.recargar() },
        enabled = !state.isLoading,
        description = "Recargar (F5)",
    )
    if (viewModel.puedeEditar) {
        // Edit opens the EDITAR detail, the same destination as the "Editar información" entry in
        // the left list.
        AppButton(onClick = { viewModel.abrir(EmpresaDetalle.EDITAR) }) {
            Text("Editar")
        }
    }
}

@Composable
private fun DatosNombresEmpresa(perfil: EmpresaPerfilResponse?) {
    // Each field goes through DatoEmpresa, so a missing or blank value shows "—".
    DatoEmpresa("Nombre comercial", perfil?.nombreComercial)
    DatoEmpresa("NIT", perfil?.nit)
    DatoEmpresa("Nombre fiscal", perfil?.nombreFiscal)
}

@Composable
private fun DatosFiscalesEmpresa(perfil: EmpresaPerfilResponse?) {
    // fromCodigo maps the stored code to a RegimenFiscal. A null result shows "Sin régimen
    // configurado" instead of the default dash.
    val fiscal = RegimenFiscal.Companion.fromCodigo(perfil?.regimenFiscal)
    DatoEmpresa("Régimen fiscal", fiscal?.label, "Sin régimen configurado")
    DatoEmpresa("Dirección fiscal", perfil?.direccionFiscal)
}

@Composable
private fun DatosContactoEmpresa(perfil: EmpresaPerfilResponse?) {
    DatoEmpresa("Teléfono", perfil?.telefonoContacto)
    DatoEmpresa("Correo", perfil?.correoContacto)
}

@Composable
private fun DatosRegionalEmpresa(perfil: EmpresaPerfilResponse?) {
    DatoEmpresa("Idioma", perfil?.idioma)
    DatoEmpresa("Zona horaria", perfil?.zonaHoraria)
}

@Composable
private fun CodigoReferidoSeccion(codigo: String) {
    CampoCodigoReferido(codigo = codigo)
}

// -- Horario del servicio -------------------------------------------------
// Read-only card with the schedule's active state, days, time bands and tolerance/grace adjustments.
@Composable
private fun HorarioServicioReadOnlyCard(activo: Boolean, resumen: String, perfil: EmpresaPerfilResponse?) {
    val cs = AppTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                // The icon tint, the pill and the subtitle all switch on activo: primary colors
                // and "Activo" when restricted, muted colors and "Inactivo" otherwise.
                AppIcon(AppIcons.schedule, null, tint = if (activo) cs.primary else cs.onSurfaceVariant)
                Column(modifier = Modifier.weight(1f)) {
                    AppText("Horario de servicio", style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                    AppText(
                        if (activo) "El acceso se bloquea fuera de las franjas" else "Sin restricción, acceso libre en todo momento",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // Estado pill.
                Box(
                    modifier = Modifier
                        .clip(AppTheme.shapes.small)
                        .background(if (activo) cs.primary else cs.surfaceContainerHigh)
                        .padding(horizontal = Dimens.spaceMedium + 2.dp, vertical = 4.dp),
                ) {
                    AppText(
                        if (activo) "Activo" else "Inactivo",
                        style = AppTheme.typography.labelSmall,
                        color = if (activo) cs.onPrimary else cs.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Days, bands and adjustments are listed only when the schedule is active; an inactive
            // schedule shows just the header row.
            if (activo) {
                // Días activos + franjas + colchones.
                DiasHorarioFila(perfil?.horarioDias?.toSet() ?: (1..7).toSet())
                // The main band is always listed when active, even if its hours are missing;
                // FranjaFila then shows "—".
                FranjaFila("Franja principal", perfil?.horarioInicio1, perfil?.horarioFin1)
                // The second band appears only when both its start and its end are non-blank, so a
                // half-filled second band is not shown.
                if (!perfil?.horarioInicio2.isNullOrBlank() && !perfil?.horarioFin2.isNullOrBlank()) {
                    FranjaFila("Segunda franja", perfil?.horarioInicio2, perfil?.horarioFin2)
                }
                // When the profile lacks them, tolerance defaults to 0 minutes and the grace with
                // an open register defaults to 120 minutes; textoMinutos formats both.
                val tol = perfil?.horarioToleranciaMin ?: 0
                AjusteHorarioFila(AppIcons.hourglassTop, "Tolerancia", textoMinutos(tol))
                val grac = perfil?.horarioGraciaCajaMin ?: 120
                AjusteHorarioFila(AppIcons.pointOfSale, "Gracia con caja abierta", textoMinutos(grac))
            }
        }
    }
}

// Preview content: the hero card beside the read-only schedule and theme color fields,
// placed on the theme's background surface.
@Composable
private fun EmpresaInfoPreviewSurface(perfil: EmpresaPerfilResponse) {
    AppSurface(color = AppTheme.colorScheme.background) {
        EmpresaInfoPreviewRow(perfil)
    }
}

@Composable
private fun EmpresaInfoPreviewRow(perfil: EmpresaPerfilResponse) {
    // A 340 dp column holds the hero card with puedeEditar true and no-op callbacks, so the edit
    // badges render. A weighted column beside it holds the profile-only schedule card and the
    // color field.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.spaceExtraLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.width(340.dp)) {
            EmpresaHeroCard(
                perfil = perfil,
                puedeEditar = true,
                onEditarLogo = {},
                onEditarPortada = {}
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.Start
        ) {
            HorarioServicioReadOnlyCard(perfil = perfil)
            ColorTemaReadOnlyField(colorSeed = perfil.colorSeed)
        }
    }
}
