/*
 * Renders the customer-tracking screen for one sale, plus the helpers that share its public
 * tracking link. secuenciaEstados gives the ordered logistic steps for the sale type.
 * construirTimeline, BarraProgreso and BotonesAccion each find the current EstadoLogistico in that
 * sequence to decide which steps are done, active or pending, and which action to offer.
 * SeguimientoVentaPanel draws the top bar, the data card, any error and the action buttons, and
 * hands back, share, advance and not-delivered taps to the SeguimientoCallbacks it receives. For
 * sharing, mensajeSeguimiento builds the greeting text and abrirWhatsApp and abrirCorreo
 * percent-encode it with encodeUrl before opening wa.me or mailto links through the UriHandler.
 * CompartirSeguimientoDialog and compartirSeguimientoContent copy the URL to the clipboard and
 * keep a copiado flag that switches the copy button's icon and text.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.Typography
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
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaSeguimientoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import kotlinx.coroutines.delay

/**
 * Ordered logistic steps for a sale type. Only the two prepared-sale types have a flow. Any other
 * type, or null, yields an empty list, so construirTimeline returns no steps and BarraProgreso
 * draws nothing. NO_ENTREGADO is in neither sequence.
 */
private fun secuenciaEstados(tipoVenta: TipoVenta?): List<EstadoLogistico> = when (tipoVenta) {
    // Home delivery: five steps, with EN_ENTREGA between LISTO and ENTREGADO.
    TipoVenta.CON_PREP_Y_ENTREGA -> listOf(
        EstadoLogistico.PENDIENTE,
        EstadoLogistico.EN_PREPARACION,
        EstadoLogistico.LISTO,
        EstadoLogistico.EN_ENTREGA,
        EstadoLogistico.ENTREGADO
    )
    // Preparation without delivery: the same flow minus EN_ENTREGA, so LISTO goes straight to
    // ENTREGADO.
    TipoVenta.CON_PREPARACION -> listOf(
        EstadoLogistico.PENDIENTE,
        EstadoLogistico.EN_PREPARACION,
        EstadoLogistico.LISTO,
        EstadoLogistico.ENTREGADO
    )
    else -> emptyList()
}

/**
 * Spanish UI label for each logistic state. Null, and any state not listed, reads "Sin logística",
 * which is what the logistic chip shows for a sale without a logistic state.
 */
private fun estadoLogisticoLabel(estado: EstadoLogistico?): String = when (estado) {
    EstadoLogistico.PENDIENTE -> "Pendiente"
    EstadoLogistico.EN_PREPARACION -> "En preparación"
    EstadoLogistico.LISTO -> "Listo"
    EstadoLogistico.EN_ENTREGA -> "En camino"
    EstadoLogistico.ENTREGADO -> "Entregado"
    EstadoLogistico.NO_ENTREGADO -> "No entregado"
    else -> "Sin logística"
}

/** Etiqueta compacta para chips de estado. */
private fun estadoLogisticoLabelCorto(estado: EstadoLogistico): String = when (estado) {
    // Only EN_PREPARACION is shortened, so it fits the narrow equal-weight label cells under the
    // progress bar. Every other state reuses the full label.
    EstadoLogistico.EN_PREPARACION -> "Prep."
    else -> estadoLogisticoLabel(estado)
}

/**
 * One icon per state, shared by the status chip and the timeline dot. Null and unlisted states get
 * the remove-circle icon.
 */
private fun estadoLogisticoIcono(estado: EstadoLogistico?): ImageVector = when (estado) {
    EstadoLogistico.PENDIENTE -> AppIcons.checkCircle
    EstadoLogistico.EN_PREPARACION -> AppIcons.build
    EstadoLogistico.LISTO -> AppIcons.inventory2
    EstadoLogistico.EN_ENTREGA -> AppIcons.localShipping
    EstadoLogistico.ENTREGADO -> AppIcons.taskAlt
    EstadoLogistico.NO_ENTREGADO -> AppIcons.cancel
    else -> AppIcons.removeCircleOutline
}

/**
 * The input is uppercased before matching, so the match ignores case: "parcial" gives "Pago
 * parcial". Null or an unknown value gives an em dash.
 */
private fun estadoPagoLabel(estadoPago: String?): String = when (estadoPago?.uppercase()) {
    "PAGADO" -> "Pagado"
    "PENDIENTE" -> "Pago pendiente"
    "PARCIAL" -> "Pago parcial"
    else -> "—"
}

/**
 * An unknown modality is returned unchanged. Null becomes an empty string, which ChipsDeEstado
 * checks in order to drop the " - modality" suffix.
 */
private fun modalidadLabel(modalidad: String?): String = when (modalidad?.uppercase()) {
    "CONTADO" -> "Contado"
    "CREDITO" -> "Crédito"
    "ABONADO" -> "Abonado"
    else -> modalidad ?: ""
}

/**
 * Null or blank input returns "N/D" before either formatting helper is called.
 */
private fun formatearFecha(iso: String?): String {
    if (iso.isNullOrBlank()) return "N/D"
    // Keeps only the text before the first space of formatFechaLarga's result. If that result has
    // no space, substringBefore returns it whole.
    val dia = formatFechaLarga(iso).substringBefore(" ")
    // The time is appended only when formatHora12h returns non-blank text, so the result is never
    // left with a trailing space.
    val hora = formatHora12h(iso)
    return if (hora.isBlank()) dia else "$dia $hora"
}

/** Pasos visibles según tipo de venta. */
private fun construirTimeline(detalle: VentaDetalleResponse): List<PasoTimeline> {
    // The sale type and the current state arrive as raw strings on the response and are parsed
    // with their enum's from function before any lookup.
    val tipo = TipoVenta.from(detalle.tipoVenta)
    val secuencia = secuenciaEstados(tipo)
    // indexOf gives -1 when the current state is not in the sequence: null, NO_ENTREGADO, or a
    // state from the other flow. coerceAtLeast(0) turns that into 0, so the first step shows as
    // active.
    val actual = secuencia.indexOf(EstadoLogistico.from(detalle.estadoLogistico)).coerceAtLeast(0)
    // Each step takes the first seguimiento event whose estadoNuevo parses to that step's state.
    // If several events share a state, only the earliest in list order supplies nota, fecha and
    // usuario. A step with no event gets nulls.
    return secuencia.mapIndexed { index, estado ->
        val evento = detalle.seguimiento.firstOrNull { EstadoLogistico.from(it.estadoNuevo) == estado }
        // Sin entrega a domicilio, el paso final significa que el cliente retiró el pedido.
        val label = if (estado == EstadoLogistico.ENTREGADO && detalle.requiereEntrega != true) {
            "Cliente retiró"
        } else {
            estadoLogisticoLabel(estado)
        }
        PasoTimeline(
            estado = estado,
            label = label,
            nota = evento?.nota,
            fecha = evento?.fecha,
            usuario = evento?.registradoPorNombre,
            estadoPaso = when {
                // Example: in the four-step preparation flow with current state LISTO, actual is
                // 2. Indices 0 and 1 become Completado, 2 becomes Activo and 3 becomes Pendiente.
                index < actual -> EstadoPaso.Completado
                index == actual -> EstadoPaso.Activo
                else -> EstadoPaso.Pendiente
            }
        )
    }
}

/* ═══════════════════════════════════════════════════════════════
 *  ESTRUCTURAS
 * ═══════════════════════════════════════════════════════════════ */

enum class EstadoPaso { Completado, Activo, Pendiente }

/**
 * One row of the timeline, built by construirTimeline and drawn by TimelineItem. nota, fecha and
 * usuario stay null for steps with no recorded event. estadoPaso drives every colour choice in the
 * row.
 */
private data class PasoTimeline(
    val estado: EstadoLogistico,
    val label: String,
    val nota: String?,
    val fecha: String?,
    val usuario: String?,
    val estadoPaso: EstadoPaso
)

/**
 * Full-screen tracking view for one sale: a top bar with back and share, then a scrolling body
 * with the data card, an optional error line and the action buttons. Every action goes out through
 * callbacks; the screen keeps no state of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeguimientoVentaPanel(
    detalle: VentaDetalleResponse,
    isLoading: Boolean,
    isSubmitting: Boolean,
    error: String?,
    compartiendo: Boolean,
    puedeCompartir: Boolean,
    callbacks: SeguimientoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background)
    ) {
        // Back is disabled while isSubmitting is true, so onBack cannot fire while an advance or
        // not-delivered request is running.
        TopAppBar(
            navigationIcon = {
                AppIconButton(onClick = callbacks.onBack, enabled = !isSubmitting) {
                    AppIcon(icon = AppIcons.ArrowBack, contentDescription = "Volver", tint = cs.onSurfaceVariant)
                }
            },
            title = { Text("Seguimiento al cliente") },
            actions = {
                // Mientras se genera el link se muestra un indicador en lugar del icono
                AppIconButton(onClick = callbacks.onCompartir, enabled = !compartiendo && puedeCompartir) {
                    // The share button is enabled only when compartiendo is false and
                    // puedeCompartir is true, so onCompartir cannot be called again while the
                    // spinner is showing.
                    if (compartiendo) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.SmallIconSize),
                            strokeWidth = Dimens.ProgressStroke
                        )
                    } else {
                        AppIcon(
                            icon = AppIcons.Link,
                            contentDescription = "Compartir seguimiento",
                            tint = cs.onSurfaceVariant
                        )
                    }
                }
            }
        )

        // The body scrolls vertically and spaces its children 10dp apart. The action buttons
        // therefore stay reachable below a tall data card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            CardDatos(detalle)
            // The error text appears only when error is non-null, between the data card and the
            // buttons.
            error?.let { AppText(it, color = cs.error) }
            // Buttons show only when the raw state parses to a non-null value that is neither
            // ENTREGADO nor NO_ENTREGADO, so terminal sales offer no action. A null
            // requiereEntrega counts as false.
            EstadoLogistico.from(detalle.estadoLogistico)?.takeIf { it != EstadoLogistico.ENTREGADO && it != EstadoLogistico.NO_ENTREGADO }?.let { BotonesAccion(it, detalle.requiereEntrega == true, isSubmitting, callbacks.onAvanzar, callbacks.onNoEntregado) }
        }
    }
}

/**
 * Progress bar of the logistics states: one segment per state of the sale type's
 * sequence and a short label under each segment. Draws nothing when the sequence is empty.
 */
@Composable
private fun BarraProgreso(tipoVenta: TipoVenta, estado: EstadoLogistico) {
    // Takes its colours and shapes from AppTheme rather than MaterialTheme.
    val cs = AppTheme.colorScheme
    val secuencia = secuenciaEstados(tipoVenta)
    if (secuencia.isEmpty()) return
    // As in construirTimeline, a state missing from the sequence maps to index 0, so the first
    // segment shows as current.
    val actual = secuencia.indexOf(estado).coerceAtLeast(0)

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top
        ) {
            secuencia.forEachIndexed { index, _ ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(5.dp)
                        .clip(AppTheme.shapes.small)
                        .background(
                            color = when {
                                // Example: five-step delivery flow at EN_ENTREGA (index 3).
                                // Segments 0 to 2 are full primary, segment 3 is primary at 40%
                                // alpha, and segment 4 is outlineVariant.
                                index < actual  -> cs.primary
                                index == actual -> cs.primary.copy(alpha = 0.4f)
                                else -> cs.outlineVariant
                            }
                        )
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Labels use the same weight(1f) as the segments, so each one sits under its segment.
            // Labels up to and including the current step are highlighted. Single-line ellipsis
            // keeps narrow cells from wrapping.
            secuencia.forEachIndexed { index, e ->
                AppText(
                    text = estadoLogisticoLabelCorto(e),
                    modifier = Modifier.weight(1f),
                    color = if (index <= actual) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f),
                    fontWeight = if (index <= actual) FontWeight.Medium else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.labelSmall
                )
            }
        }
    }
}

// Chips that show the logistic status and the payment status of a sale, with their colours.
@Composable
private fun ChipsDeEstado(
    detalle:       VentaDetalleResponse,
    estado:        EstadoLogistico?
) {
    // Colours come from AppTheme, including the successContainer and warningContainer extensions
    // imported from the design system.
    val cs = AppTheme.colorScheme

    // Color del chip de estado logístico
    val (logBg, logFg) = when (estado) {
        // PENDIENTE and LISTO fall to the else branch and look the same as a null state.
        EstadoLogistico.EN_PREPARACION  -> cs.primaryContainer    to cs.onPrimaryContainer
        EstadoLogistico.ENTREGADO   -> cs.successContainer    to cs.onSurface
        EstadoLogistico.EN_ENTREGA  -> cs.warningContainer    to cs.onSurface
        EstadoLogistico.NO_ENTREGADO     -> cs.errorContainer      to cs.onErrorContainer
        else                        -> cs.surfaceVariant      to cs.onSurfaceVariant
    }

    // Color del chip de estado de pago
    val (pagoBg, pagoFg) = when (detalle.estadoPago?.uppercase()) {
        "PAGADO"    -> cs.successContainer to cs.onSurface
        "PENDIENTE" -> cs.errorContainer   to cs.onErrorContainer
        "PARCIAL"   -> cs.warningContainer to cs.onSurface
        else        -> cs.surfaceVariant   to cs.onSurfaceVariant
    }

    // Computed once so the chip label can test whether a modality suffix is needed.
    val modalidadLabel = modalidadLabel(detalle.modalidadPago)

    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        EstadoChip(
            label     = estadoLogisticoLabel(estado),
            icono     = estadoLogisticoIcono(estado),
            bg        = logBg,
            fg        = logFg
        )
        // Example: estadoPago "parcial" and modalidad "CREDITO" give "Pago parcial - Crédito".
        // With both null the label is just the em dash, because the empty modality drops the
        // suffix.
        EstadoChip(
            label     = "${estadoPagoLabel(detalle.estadoPago)}${if (modalidadLabel.isNotBlank()) " - $modalidadLabel" else ""}",
            icono     = if (detalle.estadoPago?.uppercase() == "PAGADO") AppIcons.checkCircle else AppIcons.accessTime,
            bg        = pagoBg,
            fg        = pagoFg
        )
    }
}

/**
 * Pill-shaped label with a 12dp icon tinted the same as the text. The icon has no content
 * description; the label text carries the meaning.
 */
@Composable
private fun EstadoChip(label: String, icono: ImageVector, bg: Color, fg: Color) {
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(bg)
            .padding(horizontal = 10.dp, vertical = Dimens.SpaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icono, null, modifier = Modifier.size(12.dp), tint = fg)
        AppText(text = label, style = AppTheme.typography.labelSmall, color = fg, fontWeight = FontWeight.Medium)
    }
}

/**
 * Card of sale facts. Rows whose value is null or blank disappear because MetaRow returns early.
 * Only the client name has a fallback, "Consumidor Final".
 */
@Composable
private fun CardDatos(detalle: VentaDetalleResponse) {
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(
                horizontal = 14.dp,
                vertical = 10.dp
            )
        ) {
            MetaRow(AppIcons.Person, "Cliente", detalle.nombreCliente ?: "Consumidor Final")
            MetaRow(AppIcons.Business, "Negocio", detalle.clienteNombreNegocio)
            MetaRow(AppIcons.Phone, "Tel\u00e9fono", detalle.clienteTelefono)
            // fechaEntrega and fechaVencimiento are shown as received; they are not passed through
            // formatearFecha.
            MetaRow(AppIcons.AccessTime, "Entrega pactada", detalle.fechaEntrega)
            // The total is formatted with its currency symbol and tinted primary. The due date row
            // is tinted with the error colour.
            MetaRow(AppIcons.Payments, "Total", detalle.total.formatCurrencyWithSymbol(), cs.primary)
            MetaRow(AppIcons.CalendarToday, "Vence", detalle.fechaVencimiento, cs.error)
        }
    }
}

// A labelled row with an icon, a label and a value; shows nothing when the value is blank.
@Composable
private fun MetaRow(
    icono: ImageVector,
    label: String,
    valor: String?,
    valorColor: Color? = null
) {
    // Returning before any layout means a missing value leaves neither an empty row nor its
    // vertical padding.
    if (valor.isNullOrBlank()) return
    val colorScheme = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        AppIcon(
            icono = icono,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(Dimens.ventaInfoIconSize),
            tint = colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
        AppText(
            label,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = colorScheme.onSurfaceVariant
        )
        // The value is capped at 220dp and right-aligned, while the label takes the remaining
        // width. A long value wraps inside its 220dp instead of squeezing the label.
        AppText(
            valor,
            modifier = Modifier.widthIn(max = 220.dp),
            style = AppTheme.typography.bodySmall,
            color = valorColor ?: colorScheme.onSurface,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Tinted box with an uppercased title and a body text. Nothing is drawn when contenido is blank.
 * The secondary title and text appear only when subtitulo is non-null and subContenido is
 * non-blank.
 */
@Composable
private fun InfoBox(
    titulo: String,
    contenido: String?,
    icono: ImageVector,
    bg: Color,
    labelColor: Color,
    textColor: Color,
    subtitulo: String? = null,
    subContenido: String? = null,
) {
    if (contenido.isNullOrBlank()) return
    val ty = AppTheme.typography
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(bg)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(icono, null, modifier = Modifier.size(12.dp), tint = labelColor)
            AppText(
                titulo.uppercase(),
                color = labelColor,
                fontWeight = FontWeight.Medium,
                style = ty.labelSmall,
            )
        }
        AppText(contenido, Modifier.padding(top = 2.dp), textColor, style = ty.bodySmall)
        if (subtitulo != null) {
            if (!subContenido.isNullOrBlank()) {
                AppText(
                    subtitulo.uppercase(),
                    Modifier.padding(top = 6.dp),
                    labelColor,
                    fontWeight = FontWeight.Medium,
                    style = ty.labelSmall,
                )
                AppText(subContenido, Modifier.padding(top = 2.dp), textColor, style = ty.bodySmall)
            }
        }
    }
}

// One step of the timeline: a dot with its icon, the line to the next step,
// and the step's label, date, user and note.
@Composable
private fun TimelineItem(paso: PasoTimeline, esUltimo: Boolean) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val pendiente = paso.estadoPaso == EstadoPaso.Pendiente

    // Completed dots are filled primary with an onPrimary icon. The active dot is surface-filled
    // with a primary ring and primary icon. Pending dots are muted with an outlineVariant ring.
    val dotBg = when (paso.estadoPaso) {
        EstadoPaso.Completado -> cs.primary
        EstadoPaso.Activo -> cs.surface
        EstadoPaso.Pendiente -> cs.surfaceVariant
    }
    val dotBorde = when (paso.estadoPaso) {
        EstadoPaso.Pendiente -> cs.outlineVariant
        else -> cs.primary
    }
    val iconTint = when (paso.estadoPaso) {
        EstadoPaso.Completado -> cs.onPrimary
        EstadoPaso.Activo -> cs.primary
        EstadoPaso.Pendiente -> cs.onSurfaceVariant.copy(alpha = 0.4f)
    }
    val subColor = if (pendiente) cs.onSurfaceVariant.copy(alpha = 0.4f) else cs.onSurfaceVariant

    // IntrinsicSize.Max makes the row as tall as its taller child. The left column's
    // fillMaxHeight, and the connector's weight(1f), can then stretch down beside the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .width(32.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Nodo
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(AppTheme.shapes.extraLarge)
                    .background(dotBg)
                    .border(
                        width = if (paso.estadoPaso == EstadoPaso.Activo) 2.5.dp else 2.dp,
                        color = dotBorde,
                        shape = AppTheme.shapes.extraLarge
                    ),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    imageVector = estadoLogisticoIcono(paso.estado),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = iconTint
                )
            }
            // Linea de conexion
            if (!esUltimo) {
                // The connector is left out after the last step. It is primary only below a
                // completed step, so the coloured line stops at the active step.
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .weight(1f)
                        .background(
                            if (paso.estadoPaso == EstadoPaso.Completado) {
                                cs.primary
                            } else {
                                cs.outlineVariant
                            }
                        )
                )
            }
        }

        Spacer(modifier = Modifier.width(Dimens.spaceLarge))

        // The 10dp bottom padding on every step except the last gives the connector room to run
        // down to the next dot.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 0.dp,
                    top = Dimens.spaceSmall,
                    end = 0.dp,
                    bottom = if (esUltimo) 0.dp else 10.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = paso.label,
                color = if (pendiente) subColor else cs.onSurface,
                fontWeight = FontWeight.Medium,
                style = ty.bodyMedium
            )
            // The date is shown only when an event was recorded for this step, formatted by
            // formatearFecha.
            paso.fecha?.let { fecha ->
                AppText(
                    text = formatearFecha(fecha),
                    color = subColor,
                    style = ty.labelSmall
                )
                // The user is only shown together with a date
                paso.usuario?.takeIf { it.isNotBlank() }?.let { usuario ->
                    AppText(
                        text = usuario,
                        color = cs.onSurfaceVariant.copy(alpha = 0.4f),
                        style = ty.labelSmall
                    )
                }
            }
            // Blank notes are skipped, so an empty nota adds no gap.
            paso.nota?.takeIf { it.isNotBlank() }?.let { nota ->
                AppText(
                    text = nota,
                    color = subColor,
                    style = ty.bodySmall
                )
            }
        }
    }
}

/**
 * Action area for a non-terminal sale. Every button except "No entregado" calls onAvanzar. While
 * isSubmitting is true, all buttons are disabled and the main one shows a spinner.
 */
@Composable
private fun BotonesAccion(
    estado: EstadoLogistico,
    requiereEntrega: Boolean,
    isSubmitting: Boolean,
    onAvanzar: () -> Unit,
    onNoEntregado: () -> Unit
) {
    val cs = AppTheme.colorScheme

    // Once out for delivery there are two outcomes, failed or delivered, so two buttons replace
    // the single advance button.
    if (estado == EstadoLogistico.EN_ENTREGA) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.Top
        ) {
            AppOutlinedButton(
                onClick = onNoEntregado,
                modifier = Modifier.weight(1f),
                enabled = !isSubmitting
            ) {
                Text("No entregado", style = MaterialTheme.typography.labelLarge, color = cs.error)
            }
            // Weights 1 and 1.5 give the confirm button 60% and the not-delivered button 40% of
            // the width left after spacing.
            AppButton(
                onClick = onAvanzar,
                modifier = Modifier.weight(1.5f),
                enabled = !isSubmitting
            ) {
                // The spinner replaces the text inside the same button, so the layout does not
                // jump during submission.
                if (isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
                } else {
                    Text("Entregado", style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    } else {
        // Label and icon follow the current state. At LISTO, requiereEntrega chooses between
        // "Salió a entregar" and "Confirmar retiro". Any state not listed falls back to "Avanzar".
        val (label, icono) = when (estado) {
            EstadoLogistico.PENDIENTE      -> "Iniciar preparación" to AppIcons.Build
            EstadoLogistico.EN_PREPARACION -> "Marcar como listo"   to AppIcons.Inventory2
            EstadoLogistico.LISTO          -> if (requiereEntrega) "Salió a entregar" to AppIcons.LocalShipping
            else "Confirmar retiro" to AppIcons.LocalShipping
            else                           -> "Avanzar"              to AppIcons.ArrowForward
        }
        AppButton(
            onClick = onAvanzar,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting
        ) {
            if (isSubmitting) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
            } else {
                Icon(icono, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(Dimens.SpaceSmall))
                Text(label, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

// ── Utilidades internas ───────────────────────────────────────────────────────

internal fun mensajeSeguimiento(p: CompartirSeguimientoParams): String {
    // The client's name is added to the greeting only when it is non-blank.
    val saludo = if (!p.clienteNombre.isNullOrBlank()) "¡Hola ${p.clienteNombre}! 😊" else "¡Hola! 😊"
    // The leading space lets the number drop into the sentence. "F-001" gives "su pedido F-001 en
    // tiempo real:", and a missing number gives "su pedido en tiempo real:".
    val numDoc = p.numeroDocumento?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
    // Line order: greeting, sentence, blank line, the URL on its own line, then the thanks with no
    // trailing newline.
    return buildString {
        appendLine(saludo)
        appendLine("Aquí puede seguir su pedido$numDoc en tiempo real:")
        appendLine()
        appendLine(p.url)
        append("¡Gracias por elegirnos!")
    }
}

// Codifica el texto en UTF-8 como %XX, salvo letras y dígitos ASCII y "-_.~".
fun encodeUrl(texto: String): String = buildString {
    // Works on UTF-8 bytes. For bytes of 0x80 and above, toInt() is negative and toChar() gives a
    // code of 128 or more, so they are always escaped. Example: "a b" gives "a%20b" and "ñ" gives
    // "%C3%B1".
    texto.encodeToByteArray().forEach { byte ->
        val c = byte.toInt().toChar()
        // && binds tighter than ||, so the test reads as (ASCII letter or digit) or one of "-_.~".
        if (c.isLetterOrDigit() && c.code < 128 || c in "-_.~") {
            append(c)
        } else {
            // "and 0xFF" turns the signed byte into 0 to 255 before hex. padStart keeps two
            // digits, so a newline becomes "%0A".
            append("%${(byte.toInt() and 0xFF).toString(16).uppercase().padStart(2, '0')}")
        }
    }
}

// ─── Ejemplo ───────────────────────────────────────────────────────────────

// ─── Previews ──────────────────────────────────────────────────────────────

@Preview(widthDp = 540, heightDp = 1000, name = "Seguimiento en camino")
@Composable
private fun SeguimientoPreview() {
    TiendaAppSaaSTheme {  }
}

@Preview(widthDp = 540, heightDp = 1000, name = "Seguimiento oscuro")
@Composable
private fun SeguimientoOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {  }
}

/**
 * Simple dialog that shows an explanation and a copy-link button. Accept and dismiss both call
 * onDismiss.
 */
@Composable
fun CompartirSeguimientoDialog(url: String, onDismiss: () -> Unit) {
    // copiado survives recomposition and resets only when the dialog leaves the composition. After
    // the first copy the button keeps showing "Link copiado".
    var copiado by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Aceptar")
            }
        },
        title = { Text("Link público") },
        text = {
            Column {
                Text(
                    text = "Comparte este link con tu cliente para que vea el estado de esta venta.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Copies the raw URL as an AnnotatedString and flips copiado, which switches the
                // icon, its description and the text.
                TextButton(
                    onClick = {
                        clipboard.setText(AnnotatedString(url))
                        copiado = true
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AppIcon(
                        icon = if (copiado) AppIcons.Check else AppIcons.Copy,
                        contentDescription = if (copiado) "Copiado" else "Copiar",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.size(6.dp))
                    Text(
                        if (copiado) "Link copiado" else "Copiar link",
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    )
}

@Composable
private fun RowScope.noEntregadoContent(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.cancel, contentDescription = null, modifier = Modifier.size(16.dp), tint = cs.error)
    Spacer(Modifier.width(6.dp))
    AppText("No entregado", color = cs.error)
}

@Composable
private fun RowScope.entregadoContent(
    isSubmitting: Boolean,
    cs: androidx.compose.material3.ColorScheme
) {
    // While submitting, the spinner replaces both the icon and the label.
    if (isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
    } else {
        AppIcon(AppIcons.taskAlt, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Entregado")
    }
}

/**
 * Generic button content: a spinner while submitting, otherwise the icon, a medium gap and a
 * medium-weight label.
 */
@Composable
private fun RowScope.botonContent(
    isSubmitting: Boolean,
    cs: androidx.compose.material3.ColorScheme,
    icono: ImageVector,
    label: String
) {
    if (isSubmitting) {
        AppCircularProgressIndicator(
            Modifier.size(18.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke
        )
    } else {
        AppIcon(icono, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(label, fontWeight = FontWeight.Medium)
    }
}

/**
 * Close icon tinted onSurfaceVariant, with "Cerrar" as its content description.
 */
@Composable
private fun cerrarIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
}

/**
 * copiado is passed as a MutableState owned by the caller, so the flag set here is visible to
 * anything else reading the same state.
 */
@Composable
private fun copiarLinkButton(
    clipboard: ClipboardManager,
    params: CompartirSeguimientoParams,
    copiado: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme
) {
    // The lambda is rebuilt only when clipboard or params change. It writes params.url and marks
    // the state as copied.
    val onClick = remember(clipboard, params) {
        {
            clipboard.setText(AnnotatedString(params.url))
            copiado.value = true
        }
    }
    AppIconButton(onClick = onClick) {
        // After a copy, the icon switches to a check circle tinted with the success green.
        AppIcon(
            icon = if (copiado.value) AppIcons.checkCircle else AppIcons.contentCopy,
            contentDescription = "Copiar link",
            tint = if (copiado.value) getSuccessGreen(cs) else cs.onSurfaceVariant
        )
    }
}

// Keeps only digits, at most 8 of them
private fun onNumeroChange(numero: MutableState<String>, v: String) {
    // Example: "5555-12345" keeps the digits 555512345 and is cut to "55551234".
    numero.value = v.filter { it.isDigit() }.take(8)
}

// Opens WhatsApp with country prefix 502; failures are ignored
private fun RowScope.abrirWhatsApp(uriHandler: UriHandler, mensaje: String, numero: MutableState<String>) {
    runCatching { uriHandler.openUri("https://wa.me/502${numero.value}?text=${encodeUrl(mensaje)}") }
}

/**
 * Stores the address with surrounding whitespace removed.
 */
private fun onCorreoChange(correo: MutableState<String>, it: String) {
    correo.value = it.trim()
}

@Composable
private fun emailIcon(cs: androidx.compose.material3.ColorScheme) {
    // Mail icon with no content description, tinted onSurfaceVariant.
    AppIcon(AppIcons.email, contentDescription = null, tint = cs.onSurfaceVariant)
}

// Opens the mail client; failures are ignored
private fun RowScope.abrirCorreo(
    uriHandler: UriHandler,
    asunto: String,
    mensaje: String,
    correo: MutableState<String>
) {
    // Only the subject and the body go through encodeUrl. The address is inserted into the mailto
    // link as stored.
    runCatching { uriHandler.openUri("mailto:${correo.value}?subject=${encodeUrl(asunto)}&body=${encodeUrl(mensaje)}") }
}

@Composable
private fun RowScope.cancelarText(cs: androidx.compose.material3.ColorScheme) {
    // Cancel label tinted onSurfaceVariant.
    AppText("Cancelar", color = cs.onSurfaceVariant)
}

// Body of the share-tracking dialog's content: the title with its close button, the tracking
// link row with its copy tooltip, and the WhatsApp and e-mail fields with their send buttons,
// ending with the cancel action.
@Composable
internal fun compartirSeguimientoContent(
    cs: ColorScheme,
    ty: Typography,
    onDismiss: () -> Unit,
    params: CompartirSeguimientoParams,
    copiado: MutableState<Boolean>,
    clipboard: ClipboardManager,
    uriHandler: UriHandler,
    mensaje: String,
    numero: MutableState<String>,
    correo: MutableState<String>,
) {
    // Sections are spaced by Dimens.spaceLarge inside the dialog's content padding.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Title.
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    "Compartir seguimiento",
                    style = ty.titleLarge,
                    color = cs.onSurface,
                    modifier = Modifier.weight(1f),
                )
                AppIconButton(onClick = onDismiss) {
                    AppIcon(
                        imageVector = AppIcons.close,
                        contentDescription = "Cerrar",
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
            // Tracking link + copy.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceContainer)
                    .padding(start = Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    imageVector = AppIcons.link,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.size(Dimens.smallIconSize),
                )
                AppText(
                    params.url,
                    style = ty.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = Dimens.spaceMedium),
                )
                // Both the tooltip text and the icon read copiado.value, so they switch to the
                // copied look as soon as the tap sets it.
                AppTooltip(
                    text = if (copiado.value) "Copiado" else "Copiar link",
                    content = {
                        AppIconButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(params.url))
                                copiado.value = true
                            },
                        ) {
                            AppIcon(
                                imageVector = if (copiado.value) AppIcons.done else AppIcons.copy,
                                contentDescription = "Copiar link",
                                tint = cs.primary,
                                modifier = Modifier.size(Dimens.mediumIconSize),
                            )
                        }
                    },
                )
            }

            // WhatsApp.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Número para WhatsApp", style = ty.labelLarge, color = cs.onSurface)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppText(
                        "+502",
                        style = ty.bodyMedium,
                        color = cs.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Applies the same filter as onNumeroChange, so the field can only ever hold
                    // up to 8 digits.
                    AppTextField(
                        value = numero.value,
                        onValueChange = { v -> numero.value = v.filter { it.isDigit() }.take(8) },
                        placeholder = "00000000",
                        modifier = Modifier.weight(1f),
                    )
                    // Enabled only at exactly 8 digits, so a partial number such as "5555123"
                    // cannot be sent.
                    AppButton(
                        onClick = { uriHandler.openUri(whatsappUrl(numero.value, mensaje)) },
                        enabled = numero.value.length == 8,
                    ) {
                        AppText("Enviar")
                    }
                }
            }

            // Email.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Correo electrónico", style = ty.labelLarge, color = cs.onSurface)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // The address is kept exactly as typed.
                    AppTextField(
                        value = correo.value,
                        onValueChange = { correo.value = it },
                        placeholder = "cliente@correo.com",
                        modifier = Modifier.weight(1f),
                        trailingIcon = {
                            AppIcon(
                                imageVector = AppIcons.chat,
                                contentDescription = null,
                                tint = cs.onSurfaceVariant,
                            )
                        },
                    )
                    // The company name is appended only when non-blank. "Tienda Sol" gives
                    // "Seguimiento de su pedido — Tienda Sol"; otherwise the subject is the base
                    // phrase alone.
                    val asunto = "Seguimiento de su pedido" +
                        (params.nombreEmpresa?.takeIf { it.isNotBlank() }?.let { " — $it" }
                            ?: ""
                            )
                    // Enabled once the text contains "@". Any exception from openUri is caught by
                    // runCatching and dropped.
                    AppButton(
                        onClick = { runCatching { uriHandler.openUri(emailUrl(correo.value, asunto, mensaje)) } },
                        enabled = correo.value.contains("@"),
                    ) {
                        AppText("Enviar")
                    }
                }
            }

            // A right-aligned Cancel text button closes the dialog through onDismiss, the same
            // callback as the close icon.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                AppTextButton(onClick = onDismiss) {
                    AppText(
                        "Cancelar",
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
}
