package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

private val CONSUMOS_UI = listOf(
    MotivoConsumoLote.DANO,
    MotivoConsumoLote.MERMA,
    MotivoConsumoLote.OTRO
)

/**
 * Panel de la **devolución parcial**. Es **stateless**: recibe el [form] y traduce cada toque a los
 * [callbacks]. Las fuentes con caja cerrada o sin efectivo suficiente quedan deshabilitadas.
 */
@Composable
fun DevolucionParcialPanel(
    form: DevolucionFormUi,
    callbacks: DevolucionCallbacks,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Los saldos de las fuentes arrancan ocultos ("Saldo: ••••") y se revelan al togglear.
    // Es estado de UI local: no toca el ViewModel ni se persiste.
    var mostrarSaldos by remember { mutableStateOf(false) }
    // Input controls are disabled while submitting. The confirm button relies on puedeConfirmar
    // instead.
    val enabled = !form.isSubmitting
    Column(modifier = modifier) {
        // Cabecera: volver + título + número de venta.
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                start = Dimens.spaceMedium,
                top = Dimens.spaceMedium,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium
            ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip("Volver (Esc)") {
                com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton(callbacks.onVolver, enabled) {
                    com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon(
                        com.gartadex.TiendaAppSaaS.R.drawable.tdi_chevron_right,
                        "Volver a las ventas",
                        tint = cs.onSurfaceVariant
                    )
                }
            }
            Column(Modifier.weight(1f)) {
                AppText(
                    "Devolución parcial",
                    style = ty.titleMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                // Without a sale number, the subtitle is omitted.
                form.numeroVenta?.let {
                    AppText(
                        "Venta $it",
                        style = ty.labelMedium,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }

        // weight(1f) lets only this middle area scroll, keeping the header and the confirm button
        // fixed.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // ── Motivo ──
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText(
                    "Motivo",
                    style = ty.labelLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                ChipsFlow {
                    // Chips follow the enum's declaration order.
                    for (m in MotivoDevolucion.entries) {
                        AppFilterChip(
                            selected = form.motivo == m,
                            onClick = { callbacks.onSeleccionarMotivo(m) },
                            label = { AppText(motivoLabel(m), maxLines = 1) },
                            enabled = enabled
                        )
                    }
                }
                // The reason error shows right below the chips.
                form.motivoError?.let {
                    AppText(
                        it,
                        style = ty.bodySmall,
                        color = cs.error
                    )
                }
            }

            // Si la venta fue facturada queda un pendiente electrónico: se informa antes de confirmar, no se bloquea.
            if (form.esFacturada) {
                AppText(
                    "Esta venta está facturada. La devolución mueve dinero y stock, pero no modifica el DTE: quedará una nota de crédito pendiente.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
                        .background(cs.surfaceVariant).padding(Dimens.spaceLarge)
                )
            }

            // ── Qué devolver, línea por línea ──
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(
                    "¿Qué se devuelve?",
                    style = ty.labelLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                // Callbacks identify the line by idLineaOriginal, not by its position in the list.
                for (linea in form.lineas) {
                    LineaDevolucionCard(
                        linea = linea,
                        enabled = enabled,
                        onCambiarCantidad = { callbacks.onCambiarCantidadDevuelta(linea.idLineaOriginal, it) },
                        onActivarMerma = { callbacks.onActivarMerma(linea.idLineaOriginal, it) },
                        onCambiarMotivoMerma = {
                            callbacks.onCambiarMotivoMerma(linea.idLineaOriginal, it)
                        }
                    )
                }
            }

            // Nota opcional con contador de caracteres (límite 500).
            AppTextField(
                value = form.nota,
                onValueChange = callbacks.onNota,
                label = "Nota (opcional)",
                supportingText = "${form.nota.length}/500",
                enabled = enabled,
                singleLine = false,
                minLines = 2,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth()
            )

            // Reparto del total: la porción a crédito baja la deuda del cliente y la porción en efectivo
            // solo aparece cuando hace falta elegir una fuente.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                RepartoRow("Total a devolver", form.total, cs.onSurface, bold = true)
                // A zero or negative credit portion hides the row.
                if (form.porcionCredito.signum() > 0) {
                    RepartoRow(
                        "A crédito (baja la deuda del cliente)",
                        form.porcionCredito,
                        cs.onSurfaceVariant
                    )
                }
                // The same requiereFuente flag gates this row and the source section, so they
                // always appear together.
                if (form.requiereFuente) {
                    RepartoRow("En efectivo", form.porcionEfectivo, cs.onSurface)
                }
            }

            // Fuente: solo si se devuelve efectivo.
            // Los saldos arrancan ocultos; el botón del encabezado los revela/oculta para todos.
            if (form.requiereFuente) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AppText(
                            "¿De dónde sale el efectivo?",
                            style = ty.labelLarge,
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f)
                        )
                        com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip(
                            if (mostrarSaldos) "Ocultar montos" else "Mostrar montos"
                        ) {
                            // This button does not receive enabled, so balances can be shown or
                            // hidden even while submitting.
                            com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton(
                                onClick = { mostrarSaldos = !mostrarSaldos },
                                size = 28.dp
                            ) {
                                com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon(
                                    if (mostrarSaldos) com.gartadex.TiendaAppSaaS.R.drawable.tdi_visibility else com.gartadex.TiendaAppSaaS.R.drawable.tdi_visibility_off,
                                    if (mostrarSaldos) "Ocultar saldos" else "Mostrar saldos",
                                    size = 18.dp,
                                    tint = cs.onSurfaceVariant
                                )
                            }
                        }
                    }
                    // The cash check is computed per source on each recomposition, so a new
                    // porcionEfectivo re-evaluates every source.
                    for (fuente in form.fuentes) {
                        // A source is short of cash when its balance minus the cash portion is
                        // below zero. With a balance of 50 and a portion of 80, the result is -30,
                        // so it is insufficient. With a balance of exactly 80 it is still
                        // selectable. A null balance counts as enough.
                        val saldoInsuficiente = fuente.saldoActual?.let {
                            it.minus(form.porcionEfectivo).signum() < 0
                        } ?: false
                        // A source is disabled while submitting, when its cash register is closed,
                        // or when it lacks cash. The selection highlight comes from
                        // fuenteSeleccionadaId alone, so a disabled source can still show as
                        // selected.
                        FuenteDevolucionCard(
                            seleccionada = form.fuenteSeleccionadaId == fuente.id,
                            enabled = enabled && !fuente.cajaCerrada && !saldoInsuficiente,
                            onClick = { callbacks.onSeleccionarFuente(fuente.id) },
                            header = {
                                Column {
                                    AppText(fuente.label, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                                    AppText(fuente.detalle, style = ty.labelSmall, color = cs.onSurfaceVariant)
                                }
                            },
                            saldo = fuente.saldoActual?.let {
                                @Composable {
                                    // The blur animates between 0 and 7 dp. While hidden, the text
                                    // is already the "••••" mask, so the amount itself is never
                                    // rendered. On reveal, the amount appears at once and the blur
                                    // clears gradually.
                                    val toggleBlur by androidx.compose.animation.core.animateDpAsState(
                                        targetValue = if (mostrarSaldos) 0.dp else 7.dp,
                                        animationSpec = androidx.compose.animation.core.spring(stiffness = androidx.compose.animation.core.Spring.StiffnessMedium),
                                        label = "toggleBlur"
                                    )
                                    Column(horizontalAlignment = Alignment.End) {
                                        // Saldo: ••••. El monto se desenfoca (blur) además de ocultarse.
                                        androidx.compose.foundation.layout.Box(Modifier.blur(toggleBlur)) {
                                            AppText(
                                                if (mostrarSaldos) "Saldo: ${"$"}$it" else "Saldo: ••••",
                                                style = ty.labelSmall,
                                                color = if (saldoInsuficiente) cs.error else cs.onSurfaceVariant,
                                                fontWeight = if (saldoInsuficiente) FontWeight.SemiBold else null
                                            )
                                        }
                                    }
                                }
                            }
                        ) {
                            // Razón inline de por qué la fuente no se puede elegir; no se condiciona a mostrarSaldos.
                            if (fuente.cajaCerrada) {
                                AppText(
                                    "Caja cerrada",
                                    style = ty.labelSmall,
                                    color = cs.onSurfaceVariant
                                )
                            }
                            // Both reasons can appear together when a closed register also lacks
                            // cash.
                            if (saldoInsuficiente) {
                                AppText(
                                    "No alcanza el efectivo de esta caja.",
                                    style = ty.labelSmall,
                                    color = cs.error
                                )
                            }
                        }
                    }
                    // The spinner goes below any sources already listed, without replacing them.
                    if (form.isCargandoFuentes) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            modifier = Modifier.padding(vertical = Dimens.spaceSmall)
                        ) {
                            com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = Dimens.progressStroke
                            )
                            AppText(
                                "Cargando fuentes…",
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant
                            )
                        }
                    }
                }
            }

            // Error del ViewModel, inline.
            form.error?.let { AppText(it, style = ty.bodySmall, color = cs.error) }
        }

        Box(Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge)) {
            // Only puedeConfirmar gates confirmation. isSubmitting here just switches the label.
            com.gartadex.TiendaAppSaaS.ui.common.components.AppButton(
                onClick = callbacks.onConfirmar,
                modifier = Modifier.fillMaxWidth(),
                enabled = form.puedeConfirmar,
                true,
            ) {
                AppIcon(
                    resId = com.gartadex.TiendaAppSaaS.R.drawable.tdi_check,
                    contentDescription = "Confirmar",
                    size = 18.dp,
                    tint = cs.onPrimary
                )
                // A zero-size Spacer with horizontal padding ends up two spaceSmall wide between
                // the icon and the text.
                Spacer(Modifier.padding(horizontal = Dimens.spaceSmall))
                AppText(
                    if (form.isSubmitting) "Procesando…" else "Confirmar devolución",
                    color = cs.onPrimary,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * The when has no else, so a new MotivoDevolucion entry won't compile until it gets a label here.
 */
private fun motivoLabel(m: MotivoDevolucion): String = when (m) {
    MotivoDevolucion.ERROR_STOCK -> "Error de stock"
    MotivoDevolucion.ERROR_CAPTURA -> "Error de captura"
    MotivoDevolucion.PRODUCTO_DANADO -> "Producto dañado"
    MotivoDevolucion.INSATISFACCION -> "Insatisfacción"
    MotivoDevolucion.CAMBIO -> "Cambio"
    MotivoDevolucion.OTRO -> "Otro"
}

/**
 * DANO and MERMA get their own label. OTRO and any other entry fall into else and show as "Otro".
 */
private fun consumoLabel(m: MotivoConsumoLote): String = when (m) {
    MotivoConsumoLote.DANO -> "Dañado"
    MotivoConsumoLote.MERMA -> "Merma"
    else -> "Otro"
}

/** Texto de la cantidad sin ceros de más (p. ej. `2.000000` → `2`). */
private fun cantidadTexto(d: Decimal): String {
    // Trailing zeros are trimmed only when there is a dot, so "200" stays "200" instead of
    // becoming "2". "2.500" becomes "2.5", and "2.000000" becomes "2." and then "2".
    val s = d.toString()
    return if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s
}
