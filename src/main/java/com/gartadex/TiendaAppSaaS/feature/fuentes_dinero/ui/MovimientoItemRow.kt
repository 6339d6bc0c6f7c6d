package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.OrigenMovimiento
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatHora12h
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// No se anulan desde aquí: movimientos ya anulados, reversos, entradas de
// transferencia, el saldo inicial, ni los originados por una compra o un gasto.
internal fun MovimientoFuenteResponse.puedeAnularse(): Boolean {
    // TipoMovimiento.from can yield null. In that case the two type checks below never match, and
    // the decision falls to the origin check.
    val tipo = TipoMovimiento.from(tipoMovimiento)
    // The state is compared case-insensitively, so "anulado" and "ANULADO" block annulment alike.
    // The origin comparison below is case-sensitive, and a null origenTipo passes it.
    val yaAnulado = estado.equals("ANULADO", ignoreCase = true)
    // A reversal is never offered for annulment, whatever its type or origin.
    if (yaAnulado || esReversion) return false
    if (tipo == TipoMovimiento.TRANSFERENCIA_ENTRADA) return false
    if (tipo == TipoMovimiento.SALDO_INICIAL) return false
    // Compra/gasto se anulan desde su módulo.
    return origenTipo != "COMPRA" && origenTipo != "GASTO"
}

/**
 * Fila de un movimiento de fuente: ícono, concepto, fecha/hora, monto,
 * saldo resultante y detalles. Un "reverso" (esReversion) muestra ícono de
 * intercambio y referencia al original. Si el usuario tiene permiso, el menú (⋮)
 * ofrece "Anular" sobre movimientos anulables (ver puedeAnularse).
 */
@Composable
internal fun MovimientoItemRow(
    movimiento: MovimientoFuenteResponse,
    puedeAnular: Boolean,
    onAnular: (Long) -> Unit
) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    val tipo = TipoMovimiento.from(movimiento.tipoMovimiento)
    // When the type code is unknown, direction falls back to the sign of monto, so a zero amount
    // counts as positive (green, down arrow, "+").
    val esPositivo = tipo?.esPositivo ?: (movimiento.monto.signum() >= 0)
    val anulado = movimiento.estado.equals("ANULADO", ignoreCase = true)
    val esReversion = movimiento.esReversion
    // Lado receptor de una transferencia: no se anula desde aquí, por eso se muestra un aviso.
    val esTransferenciaEntrada = tipo == TipoMovimiento.TRANSFERENCIA_ENTRADA
    // An annulled or reversal incoming transfer gets no notice. Its tag and details already say
    // enough.
    val mostrarInfoTransferencia = esTransferenciaEntrada && !anulado && !esReversion
    // El aviso de transferencia va colapsado por defecto; un clic en la fila lo expande o colapsa.
    var infoAbierta by remember { mutableStateOf(false) }

    // Ícono/fondo según estado y dirección.
    val iconBg = when {
        anulado -> colors.surfaceContainerHighest
        esPositivo -> colors.primaryContainer
        else -> colors.errorContainer
    }
    // The tint pairs with the background above, so contrast follows the same state and direction.
    val iconTint = when {
        anulado -> colors.onSurfaceVariant
        esPositivo -> colors.onPrimaryContainer
        else -> colors.onErrorContainer
    }
    // Amount colour follows the same priority: annulled first, then direction.
    val montoColor = when {
        anulado -> colors.onSurfaceVariant
        esPositivo -> colors.primary
        else -> colors.error
    }
    // El reverso usa ícono de intercambio en vez de flecha.
    val icono = when {
        // Only the icon shape changes for a reversal. Background, tint and amount colour still
        // follow annulled state and direction.
        esReversion -> AppIcons.swapHoriz
        esPositivo -> AppIcons.arrowDownward
        else -> AppIcons.arrowUpward
    }

    // Etiqueta del origen, si el movimiento tiene uno.
    val origenEtiqueta = movimiento.origenTipo?.let { OrigenMovimiento.from(it)?.etiqueta ?: it }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colors.surface)
            // Borde sutil para separar cada fila del fondo.
            .border(1.dp, colors.outlineVariant.copy(alpha = 0.6f), AppTheme.shapes.large)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // ── Línea principal: ícono · concepto/origen + fecha · monto + saldo ──
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(iconBg),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative. Direction is also conveyed by the sign and colour of the
                // amount.
                AppIcon(icono, contentDescription = null, modifier = Modifier.size(18.dp), tint = iconTint)
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Identificador del movimiento (ej. M-0001-1), en color primario.
                movimiento.numeroMovimiento?.takeIf { it.isNotBlank() }?.let { num ->
                    AppText(num, style = type.labelSmall, fontWeight = FontWeight.SemiBold, color = colors.primary)
                }
                // An annulled row dims the concept instead of hiding it, so the cancelled
                // operation stays readable.
                AppText(
                    text = descripcionMovimiento(movimiento, tipo),
                    style = type.bodySmall,
                    fontWeight = FontWeight.Medium,
                    color = if (anulado) colors.onSurfaceVariant.copy(alpha = 0.6f) else colors.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Fecha + hora.
                AppText(
                    text = movimiento.fechaMovimiento?.let { "${fechaSoloDia(it)} ${formatHora12h(it)}".trim() } ?: "—",
                    style = type.labelSmall,
                    color = colors.onSurfaceVariant,
                )
            }
            // Monto (signo según dirección) y saldo resultante debajo.
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Fila de monto + acción (⋮) anular. El menú se ancla a un Box dentro del Row.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Annulled amounts are struck through and greyed, but still shown with their
                    // sign.
                    AppText(
                        text = (if (esPositivo) "+" else "−") + " " + formatCurrencyWithSymbol(movimiento.monto),
                        style = type.titleSmall.merge(TNUM).copy(
                            textDecoration = if (anulado) TextDecoration.LineThrough else TextDecoration.None,
                        ),
                        fontWeight = FontWeight.Bold,
                        color = montoColor,
                        maxLines = 1,
                    )
                    // Menú de acción: SOLO anular. Solo se ofrece si el usuario tiene
                    // permiso (puedeAnular) Y el movimiento es anulable desde aquí
                    // (puedeAnularse() excluye compra/gasto, reversos y ya anulados).
                    if (puedeAnular && movimiento.puedeAnularse()) {
                        // The Box wraps only the button, so the dropdown anchors to the ⋮ icon
                        // rather than to the amount row.
                        Box(contentAlignment = Alignment.TopStart) {
                            // The open state lives inside the conditional Box. If the row stops
                            // being annullable, the menu state is dropped with it and starts
                            // closed when it reappears.
                            var menu by remember { mutableStateOf(false) }
                            AppIconButton(onClick = { menu = true }) {
                                AppIcon(AppIcons.moreVert, contentDescription = "Opciones", modifier = Modifier.size(16.dp), tint = colors.onSurfaceVariant)
                            }
                            AppDropdownMenu(
                                expanded = menu,
                                onDismiss = { menu = false },
                                options = listOf(
                                    AppMenuOption("Anular", { onAnular(movimiento.id) }, icon = AppIcons.removeCircleOutline),
                                ),
                            )
                        }
                    }
                }
                // The resulting balance is printed as received, including on annulled rows.
                AppText("Saldo: ${formatCurrencyWithSymbol(movimiento.saldoResultante)}", style = type.labelSmall.merge(TNUM), color = colors.onSurfaceVariant)
            }
        }

        // ── Etiquetas: estado (ANULADO), reverso, o tipo y origen ──
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 46.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The order matters here: an annulled reversal shows only ANULADO, and the type and
            // origin tags appear only on rows that are neither annulled nor reversals.
            when {
                anulado -> SubtleTag("ANULADO", colors.errorContainer, colors.onErrorContainer)
                esReversion -> SubtleTag("REVERSO", colors.tertiaryContainer, colors.onTertiaryContainer)
                else -> {
                    // Movimiento "limpio" (ni anulado ni reverso): muestra el TIPO en MAYÚSCULAS.
                    SubtleTag((tipo?.etiqueta ?: movimiento.tipoMovimiento).uppercase(), iconBg, iconTint)
                    // Si tiene origen, indicarlo en MAYÚSCULAS.
                    origenEtiqueta?.let { SubtleTag(it.uppercase(), colors.surfaceContainerHigh, colors.onSurfaceVariant) }
                }
            }
        }

        // ── Descripción ──
        movimiento.descripcion?.takeIf { it.isNotBlank() }?.let { desc ->
            DetalleMovimiento(icono = AppIcons.description, texto = desc)
        }

        // ── Detalles debajo (cada uno con su ícono): motivo, referencia al otro lado de la transferencia, etc. ──
        movimiento.observacion?.takeIf { it.isNotBlank() }?.let { obs ->
            DetalleMovimiento(icono = AppIcons.label, texto = "Motivo: $obs", color = colors.error.copy(alpha = if (anulado) 0.6f else 0.8f))
        }
        // The label depends only on esReversion, so any non-reversal with a related number is
        // shown as a transfer pair.
        movimiento.numeroMovimientoRelacionado?.takeIf { it.isNotBlank() }?.let { rel ->
            DetalleMovimiento(
                icono = AppIcons.swapHoriz,
                // En un reverso, `rel` es el movimiento original que revierte; en una transferencia, su contraparte.
                texto = if (esReversion) "Revierte: $rel" else "Par de transferencia: $rel",
            )
        }

        // ── Aviso: transferencia de entrada, no se revierte desde aquí ──
        if (mostrarInfoTransferencia) {
            // This is empty when there is no related number, so the message ends "...fuente de
            // origen." For "M-0003-2" it becomes " (M-0003-2)" before the period.
            val refOrigen = movimiento.numeroMovimientoRelacionado
                ?.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()
            // The 46.dp start padding is the 36.dp icon plus the 10.dp row spacing, so this block
            // lines up with the concept text column. The tag row and DetalleMovimiento use the
            // same offset.
            Column(
                modifier = Modifier
                    .padding(start = 46.dp)
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(colors.surfaceContainerHighest)
                    .appHover()
                    .desktopPointer(enabled = true)
                    .clickable { infoAbierta = !infoAbierta }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Línea persistente (siempre visible) · colapsada por defecto.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    // This icon is decorative, and the text beside it carries the meaning.
                    AppIcon(AppIcons.info, contentDescription = null, modifier = Modifier.size(13.dp), tint = colors.onSurfaceVariant.copy(alpha = 0.55f))
                    AppText("Aviso: transferencia de entrada", modifier = Modifier.weight(1f), style = type.labelSmall, color = colors.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The description flips with the state, so assistive tech announces the action
                    // a click will perform.
                    AppIcon(
                        if (infoAbierta) AppIcons.expandLess else AppIcons.expandMore,
                        contentDescription = if (infoAbierta) "Colapsar" else "Expandir",
                        modifier = Modifier.size(14.dp),
                        tint = colors.onSurfaceVariant.copy(alpha = 0.45f),
                    )
                }
                // Expansion is per row and remembered across recompositions; each click flips it.
                if (infoAbierta) {
                    // Mensaje completo debajo; se quita al tocar/hacer clic de nuevo.
                    AppText(
                        text = "Esta transferencia fue originada desde otra fuente. " +
                            "Para revertirla, debe hacerlo desde la fuente de origen$refOrigen.",
                        style = type.labelSmall,
                        color = colors.onSurfaceVariant.copy(alpha = 0.85f),
                    )
                }
            }
        }
    }
}

/** Detalle de la fila con su ícono (motivo, descripción, movimientos relacionados). */
@Composable
private fun DetalleMovimiento(icono: ImageVector, texto: String, color: Color = AppTheme.colorScheme.onSurfaceVariant) {
    // Rows are not full width, so long text wraps within the content width and is cut at two
    // lines.
    Row(
        modifier = Modifier.padding(start = 46.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon tint stays fixed even when a custom text colour is passed, so the red reason
        // text keeps a neutral icon.
        AppIcon(icono, contentDescription = null, modifier = Modifier.size(13.dp), tint = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
        AppText(
            text = texto,
            style = AppTheme.typography.labelSmall,
            color = color,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

private fun descripcionMovimiento(mov: MovimientoFuenteResponse, tipo: TipoMovimiento?): String {
    // The origin label is lowercased to sit mid-sentence, as in "Ingreso por …".
    val origen = OrigenMovimiento.from(mov.origenTipo)?.etiqueta?.lowercase()
    // Un reverso sí necesita identificar qué se revirtió.
    if (mov.esReversion) {
        // With an origin, the text names the annulled operation. Without one, it names the
        // reversed type's label, lowercased.
        return if (origen != null) "Reverso por $origen anulada"
        else "Reverso de ${(tipo?.etiqueta ?: mov.tipoMovimiento).lowercase()}"
    }

    // Base simple: lo que indica el tipo, con el origen si hay. La anulación se
    // muestra con el badge ANULADO.
    val base = when (tipo) {
        // Fixed types map to fixed phrases and ignore the origin.
        TipoMovimiento.SALDO_INICIAL -> "Saldo inicial"
        TipoMovimiento.AJUSTE_POSITIVO -> "Ajuste positivo"
        TipoMovimiento.AJUSTE_NEGATIVO -> "Ajuste negativo"
        TipoMovimiento.TRANSFERENCIA_ENTRADA -> "Transferencia recibida"
        TipoMovimiento.TRANSFERENCIA_SALIDA -> "Transferencia enviada"
        // Reversing an expense brings money back in, so REVERSO_EGRESO reads as income, and
        // REVERSO_INGRESO reads as an expense below.
        TipoMovimiento.INGRESO, TipoMovimiento.REVERSO_EGRESO -> if (origen != null) "Ingreso por $origen" else "Ingreso"
        TipoMovimiento.EGRESO, TipoMovimiento.REVERSO_INGRESO -> if (origen != null) "Egreso por $origen" else "Egreso"
        // An unknown type shows its raw code as the description.
        null -> mov.tipoMovimiento
    }

    // Extrae el número de la operación original de la descripción (ej. "... compra C-0001-1") y lo anexa; se omite si no existe.
    val ref = mov.descripcion
        ?.let { Regex("""[A-Z]-\d{4}-\d+""").find(it)?.value }
    // Only the first match of the pattern (one capital letter, four digits, then more digits) is
    // appended. For example, "Ingreso por compra C-0001-1" adds " C-0001-1" to the base, and
    // "Transferencia hacia Caja chica" has no match, so it returns the base alone.
    return if (ref != null) "$base $ref" else base
}

@Preview(name = "Movimientos", widthDp = 520, heightDp = 620)
@Composable
private fun MovimientoItemRowPreview() = TiendaAppSaaSTheme {
    // Four samples cover an origin-linked income, a reversal, an outgoing transfer with the menu,
    // and a manual adjustment.
    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colorScheme.background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Ingreso enlazado a una compra, con la etiqueta del origen (compra C-...).
        MovimientoItemRow(movimiento = movimientoEjemplo(
            id = 1, tipo = "INGRESO", monto = "75.00", saldo = "3812.40",
            origenTipo = "COMPRA", numero = "M-0001-1",
            descripcion = "Ingreso por compra C-0001-1",
        ), puedeAnular = false, onAnular = {})
        // Reverso: ícono de intercambio, motivo y referencia al original.
        MovimientoItemRow(movimiento = movimientoEjemplo(
            id = 2, tipo = "INGRESO", monto = "500.00", saldo = "1500.00",
            esReversion = true, origenTipo = "REVERSO_INGRESO", numero = "M-0002-1",
            descripcion = "Venta anulada",
            observacion = "Reverso por anulación",
            relacionado = "M-0001-1",
        ), puedeAnular = true, onAnular = {})
        // Transferencia enviada (egreso, con par de transferencia) y menú de anulación.
        MovimientoItemRow(movimiento = movimientoEjemplo(
            id = 3, tipo = "TRANSFERENCIA_SALIDA", monto = "100.00", saldo = "1400.00",
            origenTipo = "TRANSFERENCIA_INTERNA", numero = "M-0003-1",
            descripcion = "Transferencia hacia Caja chica",
            relacionado = "M-0003-2",
        ), puedeAnular = true, onAnular = {})
        // Ajuste negativo manual.
        MovimientoItemRow(movimiento = movimientoEjemplo(
            id = 4, tipo = "AJUSTE_NEGATIVO", monto = "60.00", saldo = "1340.00",
            origenTipo = "AJUSTE_FUENTE", numero = "M-0004-1",
            descripcion = "Cierre de caja",
        ), puedeAnular = false, onAnular = {})
    }
}

/**
 * Amounts are passed as strings and built with Decimal, so samples keep exact cents. The defaults
 * describe an active, non-reversal income.
 */
internal fun movimientoEjemplo(
    id: Long = 1,
    tipo: String = "INGRESO",
    monto: String = "500.00",
    saldo: String = "1500.00",
    estado: String = "ACTIVO",
    esReversion: Boolean = false,
    origenTipo: String? = null,
    descripcion: String? = null,
    observacion: String? = null,
    numero: String? = "M-0001-1",
    relacionado: String? = null,
) = MovimientoFuenteResponse(
    id = id, fuenteDineroId = 1,
    numeroMovimientoRelacionado = relacionado, numeroMovimiento = numero,
    tipoMovimiento = tipo, origenTipo = origenTipo,
    fechaMovimiento = "2026-10-25T14:30:00", monto = Decimal(monto),
    saldoResultante = Decimal(saldo),
    descripcion = descripcion, observacion = observacion,
    esReversion = esReversion, estado = estado,
)
