/*
 * Shows a dialog for picking a money source when paying a purchase, with a search field that
 * filters the given list locally and drives a keyboard cursor over the results. The list, search
 * text and cursor index are the state the parts share. Typing rebuilds the filtered list. That
 * resets the cursor to the currently selected source. Cursor changes scroll the list. Arrow keys,
 * Enter or a click end in onSelect. Each row is drawn by FilaFuente, which either formats the
 * balance or masks it depending on a header toggle that starts hidden.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Selector de fuente de dinero con búsqueda por nombre o código.
 *
 * El **filtrado es local** sobre `items`. El saldo de cada fila se muestra u oculta
 * con el toggle del encabezado; un `saldoActual` null se formatea como 0.
 */
@Composable
fun FuenteSelectorCompra(
    items: List<FuenteDineroComboResponse>,
    isLoading: Boolean,
    error: String?,
    selectedId: Long?,
    onReintentar: () -> Unit,
    onSelect: (FuenteDineroComboResponse) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    var query by remember { mutableStateOf("") }
    var saldosVisibles by remember { mutableStateOf(false) }

    // Matching is a case-insensitive substring test on the trimmed query against name or code. For
    // example, " cj " becomes "cj" and matches codes CJ-PRI-001 and CJ-CHI-002 but not BC-CTA-001.
    // A blank query returns items itself. The result is only recomputed when items or query
    // change.
    val filtradas = remember(items, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) items else items.filter {
            it.nombre.lowercase().contains(q) || it.codigo.lowercase().contains(q)
        }
    }
    // Keyed on filtradas, so every new filter result resets the cursor to the selected source's
    // index in that result. If the selected source is absent, indexOfFirst gives -1, which is
    // coerced to 0. With selectedId 1L and query "bc", the cursor lands on index 0, the bank
    // account. On an empty result the cursor is still 0, pointing at nothing, which the Enter
    // handler tolerates.
    var foco by remember(filtradas) {
        mutableStateOf(filtradas.indexOfFirst { it.id == selectedId }.coerceAtLeast(0))
    }
    val lista = rememberLazyListState()
    // Restarts whenever the cursor or the filtered list changes, keeping the focused row scrolled
    // into view. It is skipped on an empty list so no scroll targets a missing index.
    LaunchedEffect(foco, filtradas) {
        if (filtradas.isNotEmpty()) lista.mostrarItem(foco)
    }
    val focoBusqueda = remember { FocusRequester() }
    // Runs once when the dialog enters composition. Any exception from requestFocus is swallowed,
    // so the dialog still opens if the field cannot take focus.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }

    AppDialog(onDismissRequest = onDismiss, maxWidth = 480.dp) {
        Column(Modifier.heightIn(max = Dimens.dialogMaxHeight).fillMaxHeight()) {
            // ── Encabezado con toggle de saldos y cerrar.
            Row(
                modifier = Modifier.fillMaxWidth().padding(
                    start = Dimens.dialogContentPadding, top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium, bottom = Dimens.spaceSmall,
                ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                AppIcon(AppIcons.accountBalanceWallet, null, tint = cs.primary)
                AppText(
                    "Fuente de pago", modifier = Modifier.weight(1f),
                    color = cs.onSurface, fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = AppTheme.typography.titleLarge,
                )
                // The balance toggle only appears when there is at least one source, since with no
                // rows it would have nothing to show or hide.
                if (items.isNotEmpty()) {
                    // Toggle de saldos: ojo abierto/tachado.
                    AppTooltip(if (saldosVisibles) "Ocultar saldos" else "Mostrar saldos") {
                        AppIconButton(onClick = { saldosVisibles = !saldosVisibles }) {
                            AppIcon(
                                if (saldosVisibles) AppIcons.visibilityOff else AppIcons.visibility,
                                if (saldosVisibles) "Ocultar saldos" else "Mostrar saldos",
                                tint = cs.onSurfaceVariant,
                            )
                        }
                    }
                }
                AppTooltip("Cerrar (Esc)") {
                    AppIconButton(onClick = onDismiss) {
                        AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                    }
                }
            }
            // ── Búsqueda.
            AppTextField(
                value = query, onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceSmall)
                    .focusRequester(focoBusqueda)
                    // Flechas mueven el foco de la lista; Enter elige la fuente enfocada.
                    .onPreviewKeyEvent { event ->
                        when {
                            // Only key-down events are handled. Key-up and every other key return
                            // false, so typing reaches the text field untouched, while the handled
                            // keys return true and are consumed before the field sees them.
                            event.type != KeyEventType.KeyDown -> false
                            event.key == Key.DirectionDown -> {
                                // Clamped at the last index, with no wrap-around: with 3 results
                                // and the cursor on 2, Down keeps it on 2. The emptiness guard
                                // matters because lastIndex is -1 on an empty list and would push
                                // the cursor negative.
                                if (filtradas.isNotEmpty()) foco = (foco + 1).coerceAtMost(filtradas.lastIndex); true
                            }
                            // Clamped at 0, so Up on the first row does nothing. This is safe even
                            // on an empty list.
                            event.key == Key.DirectionUp -> { foco = (foco - 1).coerceAtLeast(0); true }
                            event.key == Key.Enter -> {
                                // getOrNull makes Enter a no-op when the list is empty. The key is
                                // still consumed. Closing the dialog after a choice is left to
                                // onSelect's caller.
                                filtradas.getOrNull(foco)?.let { onSelect(it) }; true
                            }
                            else -> false
                        }
                    },
                placeholder = "Buscar por nombre o código…",
                leadingIcon = { AppIcon(AppIcons.search, contentDescription = null) },
            )
            // ── Lista.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // Case order matters. The error and the spinner only replace the content when
                // there are no items at all, so a retry or reload with sources already loaded
                // keeps showing the list. reintentando lets the error view reflect an in-flight
                // retry.
                when {
                    error != null && items.isEmpty() -> ErrorSeccionView(
                        mensaje = error, onReintentar = onReintentar, reintentando = isLoading,
                        modifier = Modifier.padding(Dimens.dialogContentPadding),
                    )
                    isLoading && items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(Modifier.size(28.dp))
                    }
                    // A blank query means the source list itself is empty. Otherwise the message
                    // quotes the raw, untrimmed query that matched nothing.
                    filtradas.isEmpty() -> AppText(
                        if (query.isBlank()) "No hay fuentes activas disponibles."
                        else "Sin resultados para \"$query\".",
                        modifier = Modifier.align(Alignment.Center).padding(Dimens.dialogContentPadding),
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(), state = lista,
                        contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Bucle por índice: la fila enfocada es la de índice == foco.
                        itemsIndexed(filtradas, key = { _, fuente -> fuente.id }) { index, fuente ->
                            FilaFuente(
                                fuente = fuente,
                                elegida = selectedId == fuente.id,
                                enfocada = index == foco,
                                saldoVisible = saldosVisibles,
                                onClick = { onSelect(fuente) },
                            )
                        }
                    }
                }
            }
            AppSelectorPie(false, onDismiss, {}, false)
        }
    }
}

/**
 * Draws one source row. elegida marks the committed selection and enfocada marks the keyboard
 * cursor. The two can be different rows, and filaSelector receives both so it can style each case.
 * A click selects the row whatever the cursor position is.
 */
@Composable
private fun FilaFuente(
    fuente: FuenteDineroComboResponse,
    elegida: Boolean,
    enfocada: Boolean,
    saldoVisible: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .filaSelector(enfocada = enfocada, elegida = elegida)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape)
                .background(cs.tertiaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // The avatar shows the name's first character uppercased, for example "Caja Principal"
            // gives "C". An empty name falls back to "?".
            AppText(
                fuente.nombre.firstOrNull()?.toString()?.uppercase() ?: "?",
                color = cs.onTertiaryContainer,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.titleMedium
            )
        }
        Column(Modifier.weight(1f)) {
            AppText(
                fuente.nombre, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyLarge,
            )
            // Código de la fuente, secundario bajo el nombre.
            AppText(
                fuente.codigo, color = cs.onSurfaceVariant,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodySmall,
            )
        }
        // Saldo con variante tabular (TNUM); enmascarado si los saldos están ocultos.
        AppText(
            text = if (saldoVisible) {
                // A source with no saldoActual reads the same as one with a real zero balance.
                val s = fuente.saldoActual ?: Decimal.ZERO
                formatCurrencyWithSymbol(s)
            } else {
                "Q ***.**"
            },
            color = cs.primary,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.bodyMedium.merge(TNUM),
        )
        // Only the committed selection gets the check mark. The keyboard cursor is shown solely
        // through filaSelector styling.
        if (elegida) {
            AppIcon(AppIcons.check, "Elegida", Modifier.size(Dimens.smallIconSize), cs.primary)
        }
    }
}

/**
 * Three sources with selectedId 1L open with the cursor on index 0 and the check on the first row.
 * Balances start masked because the toggle defaults to hidden.
 */
@Preview(name = "Selector de fuente", widthDp = 520, heightDp = 560)
@Composable
private fun FuenteSelectorPreview() {
    TiendaAppSaaSTheme {
        FuenteSelectorCompra(
            items = listOf(
                FuenteDineroComboResponse(1L, "CJ-PRI-001", "Caja Principal", saldoActual = Decimal("3450.25"), activa = true),
                FuenteDineroComboResponse(2L, "BC-CTA-001", "Cuenta bancaria", saldoActual = Decimal("18200.10"), activa = true),
                FuenteDineroComboResponse(3L, "CJ-CHI-002", "Caja Chica - Bodega", saldoActual = Decimal("280.00"), activa = true),
            ),
            isLoading = false, error = null, selectedId = 1L, onReintentar = {},
            onSelect = {}, onDismiss = {},
        )
    }
}
