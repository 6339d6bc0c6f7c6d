/*
 * Renders an editable cash count for the fixed list DENOMINACIONES_GT and compares the counted
 * total with an optional expected balance. The caller owns the cantidades map (cents → count) and
 * gets every edit through onCantidadChange, so each row only reads its count and emits a clamped
 * new value. ConteoEfectivoPanel works out the blocked rows from maximos and holds one
 * FocusRequester per row. Keyboard navigation from FilaDenominacion goes back into the local
 * mover, which scrolls the LazyColumn before it requests focus. The footer and ResultadoCuadre
 * only read the total and its difference from saldoEsperadoCents, and the two previews show how
 * the callbacks are wired.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

import kotlinx.coroutines.launch

/**
 * Panel de conteo de billetes y monedas de Quetzal: una fila por
 * denominación con botones −/+, campo numérico y subtotal.
 *
 * Los montos usan cifras tabulares, y Enter / ↓ avanza al siguiente campo
 * saltándose las denominaciones bloqueadas (↑ retrocede).
 *
 * Con [maximos], cada denominación queda topada a su máximo; las que tienen
 * tope 0 quedan bloqueadas. Con [saldoEsperadoCents] se muestra el cuadre.
 */
@Composable
fun ConteoEfectivoPanel(
    titulo: String,
    cantidades: Map<Long, Int>,
    onCantidadChange: (Long, Int) -> Unit,
    onUsarTotal: () -> Unit,
    onLimpiar: (esBillete: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    saldoEsperadoCents: Long? = null,
    maximos: Map<Long, Int> = emptyMap(),
    textoTotalCero: String = "Usar Q 0.00",
    enabled: Boolean = true,
    onVolver: (() -> Unit)? = null,
) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    // Recomputed on every recomposition from the caller's map. It feeds the footer amount, the
    // button label and diferencia, which is positive when more was counted than expected: counting
    // 10000 cents against an expected 10200 gives -200.
    val total = totalConteo(cantidades)

    // Cuadre: null cuando no hay saldo esperado.
    val diferencia: Long? = saldoEsperadoCents?.let { total - it }

    // Índices de las denominaciones con tope 0.
    val bloqueadas = remember(maximos) {
        // Only an explicit 0 blocks a row. A denomination missing from maximos gets null from the
        // lookup and stays editable and uncapped. Keyed on maximos, so the set is rebuilt only
        // when the caps change.
        DENOMINACIONES_GT.withIndex()
            .filter { maximos[it.value.cents] == 0 }
            .map { it.index }
            .toSet()
    }
    // Un FocusRequester por fila para mover el foco con el teclado.
    val focos = remember { List(DENOMINACIONES_GT.size) { FocusRequester() } }
    val lista = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Foco inicial en el primer campo disponible (esperamos un frame para
    // que los TextFields ya estén materializados).
    LaunchedEffect(bloqueadas) {
        // Keyed on bloqueadas, so the first editable field is focused again whenever the set of
        // blocked rows changes, not only on first composition.
        withFrameNanos {}
        // Null when every denomination is blocked, and then no focus is requested at all.
        val primera = DENOMINACIONES_GT.indices.firstOrNull { it !in bloqueadas }
        if (primera != null) {
            // runCatching keeps a failed focus request from ending the effect with an exception.
            runCatching { focos[primera].requestFocus() }
        }
    }

    /**
     * Mueve el foco a la siguiente / anterior denominación NO bloqueada y la
     * trae al viewport de la lista. Si no hay más campos editables, no hace
     * nada.
     */
    fun mover(desde: Int, paso: Int) {
        // Starts one step away from desde and keeps stepping in the same direction past blocked
        // indices. With bloqueadas = {1, 2}, moving down from 0 checks 1, then 2, and stops at 3.
        var j = desde + paso
        while (j in DENOMINACIONES_GT.indices && j in bloqueadas) j += paso
        // When the walk leaves the range, as with ↑ on the first editable row or ↓ past the last
        // one, nothing happens and focus stays where it is.
        if (j in DENOMINACIONES_GT.indices) {
            // Índice en la lista = (separador billetes) + índice.
            val itemIndex = 1 + j
            // Runs in the composition's scope because scrolling suspends. The target row is
            // brought into view first, since a LazyColumn row outside the viewport may not be
            // composed and its requester would have nothing to focus.
            scope.launch {
                lista.mostrarItem(itemIndex)
                // Waits one frame after the scroll so the target row is composed and its
                // FocusRequester is attached before asking for focus. runCatching drops a failure.
                withFrameNanos {}
                runCatching { focos[j].requestFocus() }
            }
        }
    }

    // Index of the first coin in DENOMINACIONES_GT, used to place the MONEDAS label. It is -1 when
    // there are no coins, and then the label is never shown.
    val primeraMoneda = DENOMINACIONES_GT.indexOfFirst { !it.esBillete }

    Column(modifier = modifier) {
        // Encabezado (con botón de volver si hay [onVolver]).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceSmall,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button and its spacer are composed only when onVolver is supplied.
            if (onVolver != null) {
                AppTooltip("Volver (Esc)") {
                    AppIconButton(onClick = onVolver) {
                        AppIcon(
                            icon = AppIcons.arrowBack,
                            contentDescription = "Volver",
                            tint = colors.onSurface,
                        )
                    }
                }
                Spacer(Modifier.width(Dimens.spaceSmall))
            }
            AppIcon(
                icon = AppIcons.payments,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = colors.primary,
            )
            Spacer(Modifier.width(Dimens.spaceSmall))
            // weight(1f) lets the title take whatever width the icons leave in the header row.
            AppText(
                text = titulo,
                modifier = Modifier.weight(1f),
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                style = type.titleMedium,
            )
        }

        // Lista scrolleable: rótulo de grupo BILLETES → billetes → rótulo
        // MONEDAS → monedas.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = lista,
            contentPadding = PaddingValues(
                horizontal = Dimens.spaceLarge,
                vertical = Dimens.spaceSmall,
            ),
        ) {
            item {
                // Enables Limpiar from a 500-cent threshold on the map keys rather than from the
                // esBillete flag. It needs at least one such count above zero and an enabled
                // panel.
                val hayBilletes = cantidades.any { it.value > 0 && it.key >= 500L } && enabled
                RotuloGrupo("BILLETES", hayBilletes) { onLimpiar(true) }
            }
            itemsIndexed(DENOMINACIONES_GT) { i, den ->
                val cantidad = cantidades[den.cents] ?: 0
                val maximo = maximos[den.cents]
                val bloqueada = i in bloqueadas

                // Composed inside the first coin's item, so the label sits right above that row
                // without adding a list item. This keeps the 1 + j mapping in mover valid.
                if (i == primeraMoneda) {
                    val hayMonedas = enabled &&
                        cantidades.any { it.value > 0 && it.key < 500L }
                    RotuloGrupo("MONEDAS", hayMonedas) { onLimpiar(false) }
                }

                // Each row gets callbacks bound to it: edits report den.cents to the caller, and
                // navigation enters mover with the row index i.
                FilaDenominacion(
                    den = den,
                    cantidad = cantidad,
                    maximo = maximo,
                    bloqueada = bloqueada,
                    enabled = enabled,
                    foco = focos[i],
                    onCambio = { onCantidadChange(den.cents, it) },
                    onSiguiente = {
                        mover(i, paso = 1)
                    },
                    onAnterior = {
                        mover(i, paso = -1)
                    },
                )
            }
        }

        AppDivider()

        // Pie compacto: total + (cuadre cuando hay saldo esperado) + Usar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = "TOTAL CONTADO",
                    color = colors.onSurfaceVariant,
                    style = type.labelSmall,
                )
                AppText(
                    text = "Q ${formatoCentavos(total)}",
                    color = colors.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = type.headlineSmall.merge(TNUM),
                )
            }

            // diferencia is non-null exactly when saldoEsperadoCents is. The second check only
            // lets the expected balance be passed on as a non-null Long.
            if (diferencia != null && saldoEsperadoCents != null) {
                AppDivider()
                ResultadoCuadre(diferencia, saldoAlCerrar = saldoEsperadoCents)
            }

            AppButton(
                onClick = onUsarTotal,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
            ) {
                AppText(
                    text = when {
                        total == 0L -> textoTotalCero
                        diferencia != null && diferencia != 0L ->
                            "Usar este monto (hay diferencia)"
                        else -> "Usar este monto"
                    },
                )
            }
        }
    }
}

/** Rótulo de grupo con la acción "Limpiar" a la derecha. */
@Composable
private fun RotuloGrupo(texto: String, conLimpiar: Boolean, onLimpiar: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceMedium, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = texto,
            modifier = Modifier.weight(1f),
            color = AppTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelSmall,
        )
        // The button stays composed and is only disabled when there is nothing to clear, so the
        // header keeps the same layout.
        AppTextButton(onClick = onLimpiar, enabled = conLimpiar) {
            AppText(
                text = "Limpiar",
                color = Color.Unspecified,
                style = AppTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Resultado del cuadre entre el total contado y el saldo que quedó al
 * cerrar: cuadra (success), sobran (advertencia) o faltan (error). Se
 * muestra también el saldo que quedó al cerrar.
 */
@Composable
private fun ResultadoCuadre(diferencia: Long, saldoAlCerrar: Long) {
    val colors = AppTheme.colorScheme
    // The sign of diferencia picks the branch. The shortage branch negates it, so a difference of
    // -200 reaches formatoCentavos as 200 and reads as faltan.
    val (color, texto) = when {
        diferencia == 0L -> colors.successGreen to "Cuadra con lo que quedó al cerrar"
        diferencia > 0L -> colors.warningAccent to "Sobran Q ${formatoCentavos(diferencia)}"
        else -> colors.error to "Faltan Q ${formatoCentavos(-diferencia)}"
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The check icon appears only for an exact match. Surplus and shortage both use the
            // warning icon and differ only by colour and text.
            AppIcon(
                icon = if (diferencia == 0L) AppIcons.checkCircle else AppIcons.warning,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = color,
            )
            AppText(
                text = texto,
                color = color,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.titleSmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AppText(
                text = "Al cerrar quedaron",
                color = colors.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
            AppText(
                text = "Q ${formatoCentavos(saldoAlCerrar)}",
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodySmall.merge(TNUM),
            )
        }
    }
}

@Composable
private fun FilaDenominacion(
    den: Denominacion,
    cantidad: Int,
    maximo: Int?,
    bloqueada: Boolean,
    enabled: Boolean,
    foco: FocusRequester,
    onCambio: (Int) -> Unit,
    onSiguiente: () -> Unit,
    onAnterior: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    // Una celda bloqueada se ve apagada y sin edición.
    val activa = enabled && !bloqueada

    // Clamps every new count: with a cap it stays in 0..maximo, and without one it is only kept
    // from going negative. With maximo = 3 a typed 7 becomes 3, and a decrement from 0 stays 0.
    fun limitar(v: Int): Int =
        if (maximo != null) v.coerceIn(0, maximo) else v.coerceAtLeast(0)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = "Q ${formatoCentavos(den.cents)}",
            modifier = Modifier
                .width(90.dp)
                .padding(end = Dimens.spaceMedium),
            color = if (bloqueada) colors.onSurfaceVariant.copy(alpha = 0.5f) else colors.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            style = type.bodyMedium.merge(TNUM),
        )
        // Disabled at zero so the minus button never asks for a negative count. limitar guards the
        // keyboard path to the same value.
        AppIconButton(
            onClick = { onCambio(limitar(cantidad - 1)) },
            enabled = activa && cantidad > 0,
        ) {
            AppIcon(icon = AppIcons.minus, contentDescription = null)
        }
        // Zero is shown as empty text. An edit keeps only the digits and at most the first five,
        // so "12a3" becomes 123 and "1234567" becomes 12345. Empty text parses to null and reports
        // 0, and limitar clamps the result before it reaches the caller.
        AppTextField(
            value = if (cantidad == 0) "" else cantidad.toString(),
            onValueChange = { v ->
                onCambio(limitar(v.filter(Char::isDigit).take(5).toIntOrNull() ?: 0))
            },
            modifier = Modifier
                .width(76.dp)
                .focusRequester(foco)
                .onPreviewKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Only key-down events are handled, so each press acts once. Returning true
                    // consumes the key before the field sees it, which means ← and → never move
                    // the text cursor.
                    when (ev.key) {
                        // Enter y ↓ → siguiente celda (no bloqueada); ↑ → anterior.
                        Key.Enter, Key.NumPadEnter, Key.DirectionDown -> {
                            onSiguiente(); true
                        }
                        Key.DirectionUp -> {
                            onAnterior(); true
                        }
                        // → suma una unidad y ← resta una. Respetan el tope
                        // de la denominación.
                        Key.DirectionRight -> {
                            // The trailing true is returned whether or not the row is active, so
                            // on a blocked or disabled row the arrow keys are swallowed without
                            // changing the count.
                            if (activa) onCambio(limitar(cantidad + 1)); true
                        }
                        Key.DirectionLeft -> {
                            if (activa) onCambio(limitar(cantidad - 1)); true
                        }
                        else -> false
                    }
                },
            enabled = activa,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            textAlign = TextAlign.Center,
        )
        // Enabled while the count is under the cap, or always when there is no cap; limitar still
        // clamps the value.
        AppIconButton(
            onClick = { onCambio(limitar(cantidad + 1)) },
            enabled = activa && (maximo == null || cantidad < maximo),
        ) {
            AppIcon(icon = AppIcons.add, contentDescription = null)
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Column(horizontalAlignment = Alignment.End) {
                // The subtotal is den.cents times the count, as a Long in cents: 5000 × 2 = 10000.
                // Zero subtotals are drawn faded and in normal weight.
                AppText(
                    text = "Q ${formatoCentavos(den.cents * cantidad)}",
                    color = if (cantidad > 0) colors.onSurface else colors.onSurfaceVariant.copy(alpha = 0.5f),
                    fontWeight = if (cantidad > 0) FontWeight.SemiBold else FontWeight.Normal,
                    style = type.bodyMedium.merge(TNUM),
                )
                // The count/cap line, such as 2/3, appears only on capped rows.
                if (maximo != null) {
                    AppText(
                        text = "$cantidad/$maximo",
                        color = colors.onSurfaceVariant,
                        style = type.labelSmall.merge(TNUM),
                    )
                }
            }
        }
    }
}

// ---- Preview en vivo ----

@Preview(name = "Conteo de efectivo", widthDp = 420, heightDp = 760)
@Composable
private fun ConteoEfectivoPreview() {
    TiendaAppSaaSTheme {
        // Local state plays the caller's role of owning the map keyed by cents.
        var cantidades by remember {
            mutableStateOf(
                mapOf<Long, Int>(
                    20000L to 1, 10000L to 2, 5000L to 2, 1000L to 4,
                    500L to 3, 200L to 2, 100L to 4, 50L to 2, 25L to 3,
                    10L to 5, 5L to 4, 1L to 10,
                ),
            )
        }
        // onCantidadChange replaces the edited denomination's entry with map plus. onLimpiar drops
        // one group using the same 500-cent threshold the group headers use.
        ConteoEfectivoPanel(
            titulo = "Conteo de cierre",
            cantidades = cantidades,
            onCantidadChange = { c, n -> cantidades = cantidades + (c to n) },
            onUsarTotal = {},
            onLimpiar = { esBillete ->
                cantidades = cantidades.filterKeys {
                    // Keeps the other group: clearing billetes keeps keys below 500, and clearing
                    // monedas keeps keys from 500 up.
                    if (esBillete) it < 500 else it >= 500
                }
            },
            saldoEsperadoCents = 114750L,
        )
    }
}

/** Con topes: las denominaciones con tope 0 quedan bloqueadas. Modo oscuro. */
@Preview(name = "Conteo con topes (oscuro)", widthDp = 420, heightDp = 760)
@Composable
private fun ConteoTopesPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        // The caps of 0 block those four rows; the other rows allow up to the given count.
        val topes = mapOf<Long, Int>(
            20000L to 1, 10000L to 0, 5000L to 2, 1000L to 0,
            500L to 3, 200L to 2, 100L to 0, 50L to 2, 25L to 3,
            10L to 0, 5L to 4, 1L to 10,
        )
        var cantidades by remember {
            // Starts every non-blocked denomination at its cap, so each of those rows shows count
            // equal to cap and has its plus button disabled.
            mutableStateOf(topes.filterValues { it > 0 })
        }
        ConteoEfectivoPanel(
            titulo = "Conteo de cierre",
            cantidades = cantidades,
            onCantidadChange = { c, n -> cantidades = cantidades + (c to n) },
            onUsarTotal = {},
            onLimpiar = { esBillete ->
                cantidades = cantidades.filterKeys {
                    // As well as keeping the other group, drops any key whose cap is 0.
                    topes[it] != 0 && if (esBillete) it < 500 else it >= 500
                }
            },
            maximos = topes,
            saldoEsperadoCents = 114750L,
        )
    }
}
