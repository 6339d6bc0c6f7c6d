/*
 * Builds the Compose screen for opening a cash register shift. It has a fixed header with cancel
 * and open actions, then a scrolling form showing the system balance, cash movements recorded
 * while the register was closed, the counted opening amount and free-text observations. Every user
 * action goes to AperturaCajaViewModel, and what is drawn depends only on AperturaCajaUiState,
 * AbrirCajaFormState and the expected balance in cents. FormAbrirCaja computes the
 * counted-minus-expected difference once and passes it to both the banner and the warning text, so
 * they always agree in sign. Counted and left-behind denominations are matched by their value in
 * cents, and each denomination line is drawn by FilaDenominacionTabular.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.MovimientoSinTurnoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Top-level opening form. saldoCents is the expected cash in cents and is compared against the
 * counted amount. Cancel is disabled while state.isSubmitting is true, and the open button
 * additionally needs a finished count (form.yaContado).
 */
@Composable
internal fun FormAbrirCaja(
    form: AbrirCajaFormState,
    state: AperturaCajaUiState,
    saldoCents: Long?,
    viewModel: AperturaCajaViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Diferencia en vivo, solo si ya contó y el esperado cargó bien.
    val diferencia = if (form.yaContado && saldoCents != null && state.errorPreApertura == null)
        // The !! relies on montoCents being set whenever yaContado is true; otherwise this line
        // throws. Example: 150000 counted against 120000 expected gives 30000 (surplus), and
        // 100000 counted gives −20000 (shortfall). A null result hides both the reconciliation
        // banner and the warning text further down.
        form.montoCents!! - saldoCents else null

        // The header row keeps its natural height, and the body column below takes the rest
        // through weight(1f) and scrolls by itself.
        Column(Modifier.fillMaxSize()) {
            // Encabezado: volver, icono, título y acciones.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = Dimens.spaceMedium, top = Dimens.spaceLarge, end = Dimens.spaceLarge, bottom = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back button and the Cancel button both leave through volverAEstaciones, but
                // only Cancel is tied to isSubmitting.
                AppTooltip("Volver (Esc)") {
                    ModuleSurfaceBackButton(
                        onClick = { viewModel.volverAEstaciones() },
                    )
                }
                Box(
                    Modifier
                        .size(40.dp)
                        .clip(AppTheme.shapes.large)
                        .background(cs.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(AppIcons.lockOpen, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.onPrimaryContainer)
                }
                // weight(1f) lets the title column absorb the spare width, which keeps Cancel and
                // the open button pinned to the right end.
                Column(Modifier.weight(1f)) {
                    AppText(
                        text = "Apertura de turno",
                        style = ty.titleLarge,
                        color = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    // El nombre de caja como contexto vive justo debajo del título.
                    AppText(
                        text = "${form.nombreCaja}. Cuenta el efectivo inicial.",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                AppOutlinedButton(
                    onClick = { viewModel.volverAEstaciones() },
                    enabled = !state.isSubmitting,
                ) {
                    AppText(text = "Cancelar")
                }
                // Se habilita apenas hay monto contado.
                AppButton(
                    onClick = { viewModel.intentarAbrirCaja() },
                    enabled = !state.isSubmitting && form.yaContado,
                ) {
                    // The label switches to "Abriendo..." for as long as isSubmitting is true. The
                    // click itself only calls intentarAbrirCaja.
                    AppText(
                        text = if (state.isSubmitting) "Abriendo..." else "Abrir caja",
                        color = cs.onPrimary,
                    )
                }
            }

            // Cuerpo desplazable del formulario
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.Start,
            ) {
                // mostrarDenominaciones follows whether the form holds a per-denomination count,
                // so the left-behind denominations appear only once the cashier has counted by
                // denomination.
                SaldoEsperadoCard(
                    prep = state.preparacion,
                    cargando = state.isLoadingPreparacion,
                    error = state.errorPreApertura,
                    onReintentar = { viewModel.reintentarPreparacion() },
                    mostrarDenominaciones = form.detalleEfectivoApertura != null,
                )
                // Movimientos en efectivo sin turno: solo si hay alguno.
                state.preparacion?.movimientosSinTurno?.takeIf { it.isNotEmpty() }?.let {
                    // esPrimerTurno is true when the preparation reports no previous shift number.
                    // It only changes the card's explanatory sentence.
                    MovimientosSinTurnoCard(
                        movimientos = it,
                        esPrimerTurno = state.preparacion.numeroUltimoTurno == null,
                    )
                }
                // When there is no preparation, dejadas falls back to an empty list. This makes
                // compararDenominaciones treat the comparison as absent and leave every delta
                // null.
                MontoAperturaCard(
                    form = form,
                    diferencia = diferencia,
                    dejadas = state.preparacion?.detalleEfectivoDejado.orEmpty(),
                )
                // Opens the counting step. The label depends on whether a count already exists,
                // and the button is disabled while submitting.
                AppOutlinedButton(onClick = viewModel::irAConteoApertura, enabled = !state.isSubmitting) {
                    AppText(text = if (form.yaContado) "Volver a contar" else "Contar efectivo")
                }

                // Aviso solo si hay faltante o sobrante; el mensaje depende del signo.
                if (diferencia != null && diferencia != 0L) {
                    // A negative difference means less cash than expected and selects the
                    // shortfall message; a positive one selects the surplus message. For example,
                    // −20000 produces the "Falta efectivo" text. Zero or null never reaches here.
                    val costadoCerrado = diferencia < 0
                    AppText(
                        text = if (costadoCerrado)
                            "Falta efectivo respecto a lo que quedó al cerrar. Salió dinero de la gaveta con la caja cerrada — anota abajo qué pasó."
                        else
                            "Hay más efectivo del que quedó al cerrar. Entró dinero a la gaveta con la caja cerrada — anota abajo de dónde viene.",
                        style = ty.bodySmall,
                        color = cs.warningAccent,
                    )
                }

                // Observations stay editable until submission starts. The field grows from 3 to 6
                // lines before it scrolls internally.
                AppTextField(
                    value = form.observacionesApertura,
                    onValueChange = viewModel::updateObservacionesApertura,
                    enabled = !state.isSubmitting,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Observaciones (opcional)",
                    singleLine = false,
                    minLines = 3,
                    maxLines = 6,
                )

                // Form-level error, drawn at the very end of the scrolling body.
                if (form.errorGeneral != null) {
                    AppText(
                        text = form.errorGeneral,
                        style = ty.bodySmall,
                        color = cs.error,
                    )
                }
            }
    }
}

// Tarjeta del saldo esperado: subtítulo según el caso, estado de carga o error
// y, opcionalmente, las denominaciones dejadas por el turno anterior.
@Composable
internal fun SaldoEsperadoCard(
    prep: PreparacionAperturaResponse?,
    cargando: Boolean,
    error: String?,
    onReintentar: () -> Unit,
    mostrarDenominaciones: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // esPrimerTurno needs prep to be loaded. While prep is null (loading or failed) it is false,
    // so the subtitle falls through to the later branches.
    val esPrimerTurno = prep != null && prep.numeroUltimoTurno == null
    val dejadoAnterior = prep?.montoDejadoSiguienteTurno

    // Línea 1: "Saldo en sistema" como etiqueta
    val caption = "Saldo en sistema"
    // Línea 2: descripción según el caso
    val subtitulo = when {
        esPrimerTurno -> "Saldo inicial de la caja (aún sin cierres)"
        // signum() tests for zero by value, so any zero amount left behind picks this message. A
        // null amount falls through to the default sentence.
        dejadoAnterior != null && dejadoAnterior.signum() == 0 -> "El turno anterior no dejó efectivo"
        else -> "Lo que dejó el turno anterior"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppIcon(AppIcons.savings, null, Modifier.size(Dimens.smallIconSize), cs.secondary)
            Column(modifier = Modifier.weight(1f)) {
                AppText(caption, style = ty.labelSmall, color = cs.onSurfaceVariant)
                AppText(
                    subtitulo,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                )
                // Fecha de cierre del último turno, en una línea propia (no en el título).
                if (!esPrimerTurno && error == null) {
                    // The closing date shows only for a non-first shift with no error and a
                    // non-null fechaUltimoCierre.
                    prep?.fechaUltimoCierre?.let { fecha ->
                        AppText(
                            "Cerrado ${formatFechaLarga(fecha)}",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant.copy(alpha = 0.55f),
                        )
                    }
                }
            }
            when {
                // cargando: spinner
                cargando -> AppCircularProgressIndicator(
                    Modifier.size(18.dp),
                    strokeWidth = Dimens.progressStroke,
                )

                // error: icono de advertencia en lugar del "Q 0.00" vacío
                error != null -> AppIcon(
                    AppIcons.warning,
                    null,
                    Modifier.size(20.dp),
                    cs.warningAccent,
                )

                // éxito: monto esperado
                // saldoEsperado se convierte a centavos para formatear.
                else -> {
                    // The when order matters: loading wins over error, and error wins over the
                    // amount. If saldoEsperado is null, 0 is printed but dimmed to 40% alpha so it
                    // does not read as a real balance.
                    val centavos = prep?.saldoEsperado?.aCentavos() ?: 0L
                    AppText(
                        "Q ${formatoCentavos(centavos)}",
                        style = ty.titleMedium.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                        color = if (prep?.saldoEsperado != null) cs.secondary
                        else cs.onSurfaceVariant.copy(alpha = 0.4f),
                    )
                }
            }
        }

        // Fila de error con "Reintentar" (separada visualmente con un divisor)
        if (error != null) {
            // The error row sits under a divider. "Reintentar" simply calls onReintentar.
            AppDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, top = 6.dp, end = Dimens.spaceSmall, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    error,
                    style = ty.bodySmall,
                    color = cs.warningAccent,
                    modifier = Modifier.weight(1f),
                )
                AppTextButton(onClick = onReintentar) { Text("Reintentar") }
            }
        }

        // Denominations show only with no error, when the caller asks for them and the list is
        // non-empty. They are sorted largest value first by converting each denomination to cents.
        val denominaciones = prep?.detalleEfectivoDejado.orEmpty()
        if (error == null && mostrarDenominaciones && denominaciones.isNotEmpty()) {
            AppDivider()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                AppText(
                    "Denominaciones dejadas",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                denominaciones
                    .sortedByDescending { it.denominacion.aCentavos() }
                    .forEach { item ->
                        FilaDenominacionTabular(
                            item.denominacion.aCentavos(), item.cantidad, item.subtotal.aCentavos(),
                        )
                    }
            }
        }
    }
}

// Card listing the cash movements recorded while the register was closed, with a heading,
// an explanatory line and one row per movement showing its description and signed amount.
@Composable
private fun MovimientosSinTurnoCard(
    movimientos: List<MovimientoSinTurnoItem>,
    esPrimerTurno: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The card has the same rounded surfaceContainerLow shape as the other cards, with a header
    // row, a divider and a list of movements.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        ) {
            AppIcon(
                imageVector = AppIcons.Warning,
                contentDescription = null,
                modifier = Modifier.size(Dimens.SmallIconSize),
                tint = cs.warningAccent,
            )
            Column {
                AppText(
                    text = "Movimientos con la caja cerrada",
                    color = cs.onSurfaceVariant, style = ty.labelSmall,
                )
                AppText(
                    text = if (esPrimerTurno) "El saldo inicial viene de estos movimientos, no de un cierre anterior"
                           else "Explican por qué el saldo cambió desde el último cierre",
                    color = cs.onSurfaceVariant.copy(alpha = 0.70f), style = ty.bodySmall,
                )
            }
        }
        AppDivider()
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        ) {
            // Each row falls back to tipoMovimiento when descripcion is null. The amount is
            // printed unsigned after a "+ Q " or "- Q " prefix chosen by esIngreso, with the
            // success green color for income and the warning accent otherwise.
            movimientos.forEach { mov ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                ) {
                    AppText(
                        text = mov.descripcion ?: mov.tipoMovimiento,
                        modifier = Modifier.weight(1f),
                        color = cs.onSurface, style = ty.bodySmall,
                    )
                    AppText(
                        text = (if (mov.esIngreso) "+ Q " else "- Q ") + formatoCentavos(aCentavos(mov.monto)),
                        color = if (mov.esIngreso) cs.successGreen else cs.warningAccent,
                        fontWeight = FontWeight.SemiBold,
                        style = ty.bodySmall.merge(TNUM),
                    )
                }
            }
        }
    }
}

// Card with the opening cash amount, the reconciliation strip against the last
// close and the breakdown of counted denominations.
@Composable
private fun MontoAperturaCard(
    form: AbrirCajaFormState,
    diferencia: Long?,
    dejadas: List<DetalleEfectivoItem>,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // remember is keyed on both lists, so the comparison is recomputed only when the counted or
    // left-behind breakdown changes. Other recompositions, such as typing observations, do not
    // trigger it.
    val filas = remember(form.detalleEfectivoApertura, dejadas) {
        compararDenominaciones(form.detalleEfectivoApertura, dejadas)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            AppText("Efectivo inicial", color = cs.onSurfaceVariant, style = ty.labelMedium)
            // Before counting, a faded "Q 0.00" placeholder is shown. After counting, the amount
            // uses the primary color and relies on montoCents being non-null.
            AppText(
                text = if (form.yaContado) "Q ${formatoCentavos(form.montoCents!!)}" else "Q 0.00",
                color = if (form.yaContado) cs.primary
                        else cs.onSurfaceVariant.copy(alpha = 0.35f),
                fontWeight = FontWeight.SemiBold,
                style = ty.headlineMedium.merge(TNUM),
            )
            // Validation message for the amount, if any, directly under it.
            form.montoError?.let {
                AppText(it, color = cs.error, style = ty.bodySmall)
            }
        }
        // The banner appears only when FormAbrirCaja could compute a difference (counted, expected
        // loaded, no preparation error).
        if (diferencia != null) {
            FranjaCuadre(
                diferencia = diferencia,
                subtitulo = "Contra lo que quedó al cerrar",
            )
        }
        if (filas.isNotEmpty()) {
            AppDivider()
            Column(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Only denominations actually counted are included in the count. Rows that exist
                // only in the left-behind list have cantidad 0, so they are listed but not
                // counted. Example: counted Q100×3 and Q50×2, left Q100×5 and Q20×1 gives three
                // rows and conteo 2.
                val conteo = filas.count { it.cantidad > 0 }
                AppText(
                    text = "Desglose contado, $conteo denominaciones",
                    modifier = Modifier.padding(start = 6.dp, bottom = 4.dp),
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
                filas.forEach { FilaDesgloseContado(it) }
            }
        }
    }
}

/**
 * Banner showing the cash-count difference: balanced, surplus or shortfall,
 * with a subtitle and the signed amount.
 */
@Composable
fun FranjaCuadre(diferencia: Long, subtitulo: String) {

    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Foreground, background and label are chosen by sign. Zero gives the green "Cuadrado", a
    // positive value gives the warning colors with "Sobrante", and a negative value gives the
    // error colors with "Faltante".
    val (fg, bg, label) = when {
        diferencia == 0L  -> Triple(cs.successGreen,
            cs.successGreenContainer, "Cuadrado")
        diferencia > 0L   -> Triple(cs.warningAccent,
            cs.warningContainer, "Sobrante")
        else              -> Triple(cs.error,
            cs.errorContainer, "Faltante")
    }

    val valorTxt = when {
        diferencia == 0L -> "Q 0.00"
        // Positive values get a plus. Negative values are negated so formatoCentavos receives a
        // positive number, and a typographic minus is prepended. Example: −2500 becomes "−Q "
        // followed by formatoCentavos(2500).
        diferencia > 0L  -> "+Q ${formatoCentavos(diferencia)}"
        else             -> "−Q ${formatoCentavos(-diferencia)}"
    }

    // The weighted inner row takes the free width and pushes the amount text to the right edge.
    Row(
        modifier          = Modifier
            .fillMaxWidth()
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ── Icono ──
            if (diferencia != 0L)
                // The warning icon appears only when the count does not balance.
                AppIcon(icon = AppIcons.warning, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = fg)

            // ── Textos ──
            Column(Modifier) {
                AppText(label, color = fg,
                    fontWeight = FontWeight.SemiBold, style = ty.labelLarge)
                AppText(subtitulo, color = fg.copy(alpha = 0.75f),
                    style = ty.labelSmall)
            }

        }
        // ── Valor ──
        AppText(valorTxt, color = fg,
            fontWeight = FontWeight.SemiBold,
            style      = ty.titleMedium.merge(TNUM))
    }
}

/**
 * Compara dos desgloses por su campo `denominacion` y devuelve una fila por cada
 * denominación presente en alguno de ellos, de mayor a menor, con la cantidad contada
 * y la diferencia contada − dejada (positiva si sobra, negativa si falta).
 * Alinea por denominación, no por posición. Si [contadas] es `null` o está vacía se
 * devuelve una lista vacía; si [dejadas] es `null` o está vacía no hay comparación y
 * la cantidad dejada y la diferencia quedan en `null`.
 */
private fun compararDenominaciones(
    contadas: List<DetalleEfectivoItem>?,
    dejadas: List<DetalleEfectivoItem>?,
): List<FilaComparada> {
    if (contadas.isNullOrEmpty()) return emptyList()
    val hayComparacion = !dejadas.isNullOrEmpty()
    // Keys are denomination values in cents. If a list repeats a denomination, associateBy keeps
    // the last item for it.
    val mapC = contadas.associateBy { it.denominacion.aCentavos() }
    val mapD = dejadas.orEmpty().associateBy { it.denominacion.aCentavos() }
    // The union of both key sets removes duplicates, and sortedDescending puts the largest
    // denomination first.
    return (mapC.keys + mapD.keys)
        .sortedDescending()
        .map { dCents ->
            val c = mapC[dCents]
            val d = mapD[dCents]
            // A denomination present only on the left-behind side counts as 0 counted, with a 0
            // subtotal.
            val cantidad = c?.cantidad ?: 0
            // The fourth, positional argument is the left-behind count, or null without a
            // comparison. Example: counted 100×3 against left 100×5 gives cantidad 3, left 5 and
            // delta −2. A left-only Q20×1 gives cantidad 0 and delta −1.
            FilaComparada(
                cents = dCents,
                cantidad = cantidad,
                subtotalCents = c?.subtotal?.aCentavos() ?: 0L,
                if (hayComparacion) (d?.cantidad ?: 0) else null,
                delta = if (hayComparacion) cantidad - (d?.cantidad ?: 0) else null,
            )
        }
}

/** Fila de una denominación del desglose contado, resaltada cuando descuadra. */
@Composable
private fun FilaDesgloseContado(fila: FilaComparada) {
    val semantics = AppTheme.colorScheme
    // delta = contadas − dejadas. Positivo: sobra; negativo: falta.
    // null = no hay comparación que pintar.
    val delta = fila.delta ?: 0
    // A null delta is treated as 0 for the sign checks, but mostrarAviso tests the original
    // nullable value. As a result, both "no comparison" and an exact match draw a transparent row
    // with a dash.
    val mostrarAviso = fila.delta != null && delta != 0
    // A positive delta takes the warning colors; otherwise the error colors are used. accentColor
    // is only visible when mostrarAviso is true, so its value for zero never shows.
    val sembrado = delta > 0
    val containerColor = when {
        !mostrarAviso -> Color.Transparent
        sembrado -> semantics.warningContainer
        else -> semantics.errorContainer
    }
    val accentColor = if (sembrado) semantics.warningAccent else semantics.error

    FilaDenominacionTabular(
        cents = fila.cents,
        cantidad = fila.cantidad,
        subtotalCents = fila.subtotalCents,
        modifier = Modifier
            .clip(AppTheme.shapes.extraSmall)
            .background(containerColor)
            .padding(horizontal = 6.dp, vertical = 3.dp),
    ) {
        // The delta is printed as a plain number: a negative value keeps its minus and a positive
        // one has no plus. Example: −2 shows as "-2" on errorContainer.
        Text(
            text = if (mostrarAviso) "$delta" else "—",
            modifier = Modifier.width(AjusteEdicionWidth),
            style = AppTheme.typography.bodyMedium,
            color = if (mostrarAviso) accentColor else semantics.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

// Cash-opening screen: the tabular denomination row and the form preview.
// Used here, declared elsewhere in this file:
//   fun FormAbrirCaja(form: AbrirCajaFormState, state: AperturaCajaUiState, saldoCents: Long?, viewModel: AperturaCajaViewModel)

// One denomination line: "Q value × count [extra]" on the left, subtotal on the right.
@Composable
fun FilaDenominacionTabular(
    cents: Long,
    cantidad: Int,
    subtotalCents: Long,
    modifier: Modifier = Modifier,
    extra: @Composable RowScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    val estilo = AppTheme.typography.bodySmall.merge(TNUM)
    // The outer row gives all spare width to the weighted left group, which keeps the subtotal
    // flush against the right edge.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // The fixed widths (80dp for the value, 32dp for the count) keep these columns aligned
            // across every row that uses this composable.
            AppText(
                text = "Q " + formatoCentavos(cents),
                modifier = Modifier.width(80.dp),
                color = cs.onSurface,
                style = estilo,
            )
            AppText(
                text = "×",
                color = cs.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 6.dp),
                style = estilo,
            )
            AppText(text = cantidad.toString(), modifier = Modifier.width(32.dp), color = cs.onSurface, style = estilo)
            // The extra slot renders right after the count inside the weighted group. Because it
            // runs in RowScope, callers can size it with width or weight.
            extra()
        }
        AppText(
            text = "Q " + formatoCentavos(subtotalCents),
            color = cs.onSurface,
            fontWeight = FontWeight.Medium,
            style = estilo,
        )
    }
}

// ── Preview ───────────────────────────────────────────────────────────────────

@Composable
internal fun ColumnScope.ConteoAperturaContent(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    saldoCents: Long?
) {
    // Fills the column with the shared counting panel and wires count edits, use-total,
    // clear-group and back to the view model. All input is disabled while submitting, and the
    // zero-total label offers to open with an empty drawer.
    ConteoEfectivoPanel(
        titulo = "Contar efectivo inicial",
        cantidades = state.conteoApertura,
        onCantidadChange = viewModel::actualizarConteoApertura,
        onUsarTotal = viewModel::usarConteoApertura,
        onLimpiar = viewModel::limpiarGrupoConteo,
        modifier = Modifier.fillMaxSize(),
        // Without the system balance the panel shows no comparison.
        saldoEsperadoCents = if (state.errorPreApertura == null) saldoCents else null,
        textoTotalCero = "Abrir con Q 0.00 (caja vacía)",
        enabled = !state.isSubmitting,
        onVolver = viewModel::volverFormApertura,
    )
}

@Composable
private fun FormAbrirCajaBackButton(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    colorScheme: ColorScheme
) {
    // Back icon button that leaves through volverAEstaciones. It is disabled while submitting.
    AppIconButton(
        onClick = viewModel::volverAEstaciones,
        enabled = !state.isSubmitting
    ) {
        AppIcon(
            imageVector = AppIcons.arrowBack,
            contentDescription = "Volver",
            tint = colorScheme.onSurface
        )
    }
}

@Composable
private fun FormAbrirCajaSubmitContent(
    state: AperturaCajaUiState,
    colorScheme: ColorScheme
) {
    // While submitting, a 16dp spinner tinted onPrimary replaces the icon and "Abrir turno" label.
    if (state.isSubmitting) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = colorScheme.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
    } else {
        AppIcon(
            imageVector = AppIcons.lockOpen,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(modifier = Modifier.width(6.dp))
        AppText("Abrir turno")
    }
}

@Composable
private fun RowScope.FilaDesgloseContadoContent(
    descuadra: Boolean,
    delta: Int,
    acento: Color,
    fila: FilaComparada
) {
    // Draws nothing unless descuadra is true. Otherwise it shows the delta with an explicit "+"
    // when positive or a typographic minus on the absolute value when negative, followed by the
    // left-behind count. Example: delta −2 with 5 left shows "−2" then "dejaron 5".
    if (descuadra) {
        Spacer(Modifier.width(Dimens.spaceSmall))
        val deltaTexto = if (delta > 0) "+$delta" else "−${-delta}"
        AppText(
            deltaTexto,
            style = AppTheme.typography.labelSmall,
            color = acento,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.width(6.dp))
        AppText(
            "dejaron ${fila.cantidadDejada}",
            style = AppTheme.typography.labelSmall,
            color = acento.copy(alpha = 0.75f)
        )
    }
}
