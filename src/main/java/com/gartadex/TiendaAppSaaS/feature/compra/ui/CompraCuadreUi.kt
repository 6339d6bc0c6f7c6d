/*
 * Converts purchase lines, either from the live form or from a saved document, into LineaCuadre
 * lists, and draws the reconciliation between item totals and the document total. Each screen
 * calls its own revision adapter. The adapter returns null when there is no difference; otherwise
 * it builds a RevisionCuadre that holds the hints from calcularPistasCuadre and the callbacks that
 * screen allows. DiferenciaDocumentoFila shows the difference, and AvisoDiferencia adds the
 * warning and the review actions. CajaAvisoCuadre shows the hint summary, while MarcaPista wraps
 * each line that has a hint. Colors come from the NivelDiferencia of the difference in cents.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Traducción de las líneas de compra (formulario) y del documento (lectura) a
// la forma normalizada que consume el motor.

internal fun CompraFormState.lineasCuadre(): List<LineaCuadre> = lineasFinancieras.map { l ->
    LineaCuadre(
        id = l.uid,
        claveProducto = l.presentacionId,
        cantidadX10000 = l.cantidad.aEnteroEscalado(4),
        costoCents = l.costoPresentacion.aEnteroEscalado(2),
        totalCents = l.subtotal.aCentavosRedondeado() - (l.descuentoComercialCents ?: 0L),
        descuentoCents = l.descuentoComercialCents ?: 0L,
        sugerible = l.grupoBonifId == null,
    )
}

/**
 * The saved-document variant takes the stored total as is, with no commercial discount subtracted
 * as the form variant does. It also fills in tax. The product key falls back to productoId when
 * presentacionId is null. Quantity and cost go through toString before being scaled, so they use
 * the same string scaling as the form's values.
 */
internal fun CompraDetalleResponse.lineasCuadre(): List<LineaCuadre> = lineas
    .filter {
        // Group and cross bonus lines, along with ANULADO lines, are dropped before mapping, so
        // they never reach calcularPistasCuadre and can't receive a hint.
        it.tipoLinea != "BONIFICACION_GRUPAL" && it.tipoLinea != "BONIFICACION_CRUZADA" &&
            it.estadoDetalle != "ANULADO"
    }
    .map { l ->
        LineaCuadre(
            id = l.id,
            claveProducto = l.presentacionId ?: l.productoId,
            cantidadX10000 = l.cantidad.toString().aEnteroEscalado(4),
            costoCents = l.costoUnitario.toString().aEnteroEscalado(2),
            totalCents = l.total.aCentavosRedondeado(),
            descuentoCents = l.descuentoComercial.aCentavosRedondeado(),
            impuestoCents = l.impuesto.aCentavosRedondeado(),
            sugerible = l.grupoBonifId == null,
        )
    }

// Sin líneas no hay ítems que cuadrar contra el documento.
internal fun CompraDetalleResponse.diferenciaItemsCents(): Long =
    if (lineas.isEmpty()) 0L else diferenciaDocumento.aCentavos()

// === Adaptadores de vista ============================================================
// Cada pantalla entrega su forma en vivo o guardada; estas rutinas la vuelven la misma
// vista de cuadre.

internal fun CompraFormState.revision(
    revisando: Boolean,
    callbacks: CompraRevisionCallbacks,
    bloqueado: Boolean,
): RevisionCuadre? {
    // A null difference and a zero difference both give no revision. For example, null returns
    // null, 0L returns null, and 5_000 builds a revision with difCents 5_000. The form variant
    // always wires onCorregirForm and never offers "Ya revisé".
    val d = diferenciaDocumentoCents?.takeIf { it != 0L } ?: return null
    return RevisionCuadre(
        difCents = d,
        revisando = revisando,
        pistas = calcularPistasCuadre(d, lineasCuadre()),
        onToggle = callbacks.onToggle,
        onCorregir = callbacks.onCorregirForm,
        onYaRevise = null,
        bloqueado = bloqueado,
    )
}

/**
 * The saved-document variant gates its actions. Correction is offered only when puedeCorregir is
 * true. "Ya revisé" is offered only when puedeAplicar is true and the level is AVISO, so an EXCEDE
 * difference can't be dismissed from here.
 */
internal fun CompraDetalleResponse.revision(
    revisando: Boolean,
    callbacks: CompraRevisionCallbacks,
    puedeCorregir: Boolean,
    puedeAplicar: Boolean,
    bloqueado: Boolean,
): RevisionCuadre? {
    // diferenciaItemsCents returns 0 for a document without lines, so such a document yields no
    // revision whatever its stored difference.
    val d = diferenciaItemsCents().takeIf { it != 0L } ?: return null
    return RevisionCuadre(
        difCents = d,
        revisando = revisando,
        pistas = calcularPistasCuadre(d, lineasCuadre()),
        onToggle = callbacks.onToggle,
        onCorregir = if (puedeCorregir) callbacks.onCorregirGuardada else null,
        onYaRevise = if (puedeAplicar && nivelDiferencia(d) == NivelDiferencia.AVISO) callbacks.onYaRevise else null,
        bloqueado = bloqueado,
    )
}

/**
 * Foreground color for each level. The when covers all three values, so adding a level forces this
 * mapping to be updated.
 */
@Composable
internal fun NivelDiferencia.color(): Color {
    val cs = AppTheme.colorScheme
    return when (this) {
        NivelDiferencia.CUADRA -> cs.successGreen
        NivelDiferencia.AVISO -> cs.warningAccent
        NivelDiferencia.EXCEDE -> cs.error
    }
}

/**
 * Background counterpart of color(). Each level pairs with its container color, so the text and
 * fill stay consistent in AvisoDiferencia.
 */
@Composable
internal fun NivelDiferencia.fondo(): Color {
    val cs = AppTheme.colorScheme
    return when (this) {
        NivelDiferencia.CUADRA -> cs.successGreenContainer
        NivelDiferencia.AVISO -> cs.warningContainer
        NivelDiferencia.EXCEDE -> cs.errorContainer
    }
}

/**
 * Fila de la diferencia entre los ítems y el total del documento. Si no cuadra,
 * debajo muestra el aviso y, con revisión, sus acciones.
 */
@Composable
internal fun DiferenciaDocumentoFila(
    difCents: Long,
    modifier: Modifier = Modifier,
    revision: RevisionCuadre? = null,
) {
    // A zero difference draws nothing at all, not even the label row.
    if (difCents == 0L) return
    val nivel = nivelDiferencia(difCents)
    // The row is always shown for a nonzero difference. The warning below it may still be empty,
    // because AvisoDiferencia returns early when the level is CUADRA.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), horizontalAlignment = Alignment.Start) {
        FilaRotuloValor(
            rotulo = "Diferencia con el total del documento",
            valor = difCents.qConSigno(),
            colorValor = nivel.color(),
        )
        // The same revision object is passed through. When it is null, only the warning text
        // appears and no buttons are shown.
        AvisoDiferencia(difCents, revision)
    }
}

/**
 * Aviso que aparece cuando los ítems no cuadran; con revisión agrega los botones
 * para revisar y el resumen de las pistas.
 */
@Composable
internal fun AvisoDiferencia(
    difCents: Long,
    revision: RevisionCuadre?,
    modifier: Modifier = Modifier,
) {
    // The level is recomputed here instead of being passed in, so this composable can also be used
    // on its own with only the cents.
    val nivel = nivelDiferencia(difCents)
    // Si cuadra, no hay nada que avisar.
    if (nivel == NivelDiferencia.CUADRA) return
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), horizontalAlignment = Alignment.Start) {
        // AVISO asks the user to review the items against the invoice. Any other non-CUADRA level,
        // which here can only be EXCEDE, asks the user to correct the items.
        val texto = if (nivel == NivelDiferencia.AVISO)
            "Para aplicar, los ítems deben cuadrar con el total del documento." +
                " Revisa los ítems contra la factura."
            else "Pasa de Q 1.00. Corrige los ítems para poder aplicar."
        AppText(
            texto,
            Modifier.fillMaxWidth().clip(AppTheme.shapes.small).background(nivel.fondo())
                .padding(6.dp),
            color = nivel.color(),
            style = AppTheme.typography.labelSmall,
        )
        if (revision != null) {
            // The toggle is disabled while bloqueado. Its label flips with revisando, so the same
            // button opens and closes the review.
            AppOutlinedButton(onClick = revision.onToggle, enabled = !revision.bloqueado) { AppText(if (revision.revisando) "Ocultar revisión" else "Revisar ítems") }
            val yaRevise = revision.onYaRevise
            // "Ya revisé" appears only when onYaRevise is non-null. Of the two adapters, only the
            // saved-document one ever sets it.
            if (yaRevise != null) AppTextButton(onClick = yaRevise, enabled = !revision.bloqueado) { AppText("Ya revisé") }
            // The hint summary shows only while the review is open. Blank summaries are dropped
            // inside CajaAvisoCuadre.
            if (revision.revisando) CajaAvisoCuadre(revision.pistas.resumen)
        }
    }
}

/**
 * Caja de aviso con ícono de advertencia; no muestra nada si el texto está en blanco.
 */
@Composable
internal fun CajaAvisoCuadre(texto: String, modifier: Modifier = Modifier) {
    // Blank text, including text made only of whitespace, skips the whole box, icon included.
    if (texto.isBlank()) return
    val cs = AppTheme.colorScheme
    Row(
        modifier.fillMaxWidth().clip(AppTheme.shapes.medium).background(cs.warningContainer).padding(Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(
            imageVector = AppIcons.warning,
            contentDescription = null,
            tint = cs.warningAccent,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        // A weight of 1f gives the text all width left over by the fixed-size icon, so long
        // messages wrap instead of pushing the icon out.
        AppText(
            text = texto,
            color = cs.onSurface,
            style = AppTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
            )
    }
}

/** Fila de rótulo a la izquierda y valor a la derecha. */
@Composable
internal fun FilaRotuloValor(rotulo: String, valor: String, colorValor: Color? = null, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weighted label takes the remaining width, which pushes the value to the right edge.
        // The end padding keeps the two apart when the label wraps.
        AppText(rotulo, Modifier.weight(1f).padding(end = Dimens.spaceSmall), color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
        // TNUM is merged into the value style, and the value falls back to onSurface when no color
        // is given.
        AppText(valor, color = colorValor ?: cs.onSurface, style = AppTheme.typography.bodySmall.merge(TNUM), fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Marca una línea con su pista. Sin pista, el contenido va tal cual; con pista, se
 * envuelve en un fondo de aviso con el texto de la pista debajo y, si hay
 * onCorregir, un botón para corregir.
 */
@Composable
internal fun MarcaPista(
    pista: PistaLinea?,
    bloqueado: Boolean,
    onCorregir: (() -> Unit)?,
    content: @Composable () -> Unit,
) {
    // Without a hint the content is emitted directly, with no wrapper, so lines without hints keep
    // their normal layout.
    if (pista == null) { content(); return }

    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
            .background(cs.warningContainer).padding(4.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // The original content goes first and the hint row goes beneath it, both inside the
        // warning-colored background.
        content()
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            AppText(pista.texto, Modifier.weight(1f), cs.warningAccent, style = AppTheme.typography.labelSmall)
            // The correction button appears only when a callback is given, and it is disabled
            // while bloqueado. The hint text still shows either way.
            if (onCorregir != null) {
                AppTextButton(
                    onClick = onCorregir,
                    enabled = !bloqueado
                ) { AppText(pista.textoBoton) }
            }
        }
    }
}


/**
 * The preview uses a 5_000 cent difference and an empty line list, which shows the open review
 * when there are no lines to attach hints to.
 */
@Preview(name = "Diferencia con revisión", widthDp = 420, heightDp = 420)
@Composable
private fun DiferenciaRevisionPreview() {
    TiendaAppSaaSTheme {
        Column(
            Modifier.padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Diferencia con el documento y revisión abierta.
            DiferenciaDocumentoFila(
                difCents = 5_000,
                revision = RevisionCuadre(
                    difCents = 5_000, revisando = true,
                    pistas = calcularPistasCuadre(5_000, emptyList()),
                    onToggle = {}, onCorregir = null, onYaRevise = {}, bloqueado = false,
                ),
            )
        }
    }
}

@Preview(name = "Línea marcada", widthDp = 420, heightDp = 160)
@Composable
private fun MarcaPistaPreview() {
    TiendaAppSaaSTheme {
        Column(Modifier.padding(Dimens.spaceLarge)) {
            // The preview shows a line wrapped with a CambiarCantidad hint and an active
            // correction button.
            MarcaPista(
                pista = PistaLinea.CambiarCantidad(12, "hay 2 unidades de más"),
                bloqueado = false, onCorregir = {},
            ) { AppText("Línea de ejemplo") }
        }
    }
}
