/*
 * Renders the dialogs for one item of an inventory count. The first captures a counted quantity
 * for a product, with an optional choice of presentation. The second confirms one of three
 * destructive actions: removing the product, recounting it, or deleting a single capture. Both
 * dialogs are stateless: they draw everything from a state object and report each edit and button
 * press through callbacks, so the caller owns validation and submission. While the state's
 * isSubmitting flag is set, each dialog refuses dismissal and disables its inputs and buttons. A
 * private card lists the fields of the capture being deleted and skips blank ones; the previews at
 * the end feed sample states.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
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
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Diálogo para registrar la cantidad contada de un producto, con selector de presentación. */
@Composable
fun ConteoRegistroDialog(
    state: RegistroConteoState,
    onCantidad: (String) -> Unit,
    onPresentacion: (Long) -> Unit,
    onReintentarPresentaciones: () -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
    // Si no es null, se muestra en qué bodega se cuenta este registro.
    bodegaNombre: String? = null,
) {
    // The color scheme and typography are read once here so the many AppText calls below share the
    // current theme.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
        // The requester is remembered so the same instance survives recompositions and stays
        // attached to the quantity field through its focusRequester modifier.
        val foco = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the dialog enters composition, so focus moves to the
    // quantity field on open but not on later recompositions; runCatching keeps a failed focus
    // request from breaking the dialog.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
// All three dismissal routes are refused while isSubmitting is true, so the dialog cannot close in
// the middle of a request; the Cancel button below follows the same rule.
AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onCerrar() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        // The key handler is on the column, and preview events travel from the root toward the
        // focused child, so Enter typed in the quantity field reaches this handler before the
        // field itself.
        Column(
            modifier = Modifier
                .padding(Dimens.dialogContentPadding)
                // Enter confirma el registro; Shift+Enter se ignora.
                .onPreviewKeyEvent { ev ->
                    if (ev.type == KeyEventType.KeyDown &&
                        ev.key == Key.Enter && !ev.isShiftPressed &&
                        !state.isSubmitting
                    ) {
                        // Enter calls the same onConfirmar as the Agregar button, so both paths go
                        // through the caller's validation; returning true consumes the key so the
                        // field does not also receive it.
                        onConfirmar()
                        true
                    } else {
                        // Returning false lets every other key, and Enter during submission,
                        // continue to the focused field as usual.
                        false
                    }
                },
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(state.productoNombre, style = ty.titleLarge, color = cs.onSurface)

            // The warehouse banner appears only when a name is passed; with the default null the
            // dialog shows no warehouse context.
            if (bodegaNombre != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.primaryContainer.copy(alpha = 0.45f))
                        .padding(Dimens.spaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon has no content description because the text beside it already
                    // carries the meaning.
                    AppIcon(AppIcons.warehouse, contentDescription = null, tint = cs.primary, modifier = Modifier.size(20.dp))
                    Column {
                        AppText(
                            "Contando en $bodegaNombre",
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            fontWeight = FontWeight.Bold,
                        )
                        AppText(
                            "Registra solo lo que está en esta bodega.",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
            }

            // This hint tells the user that each confirm adds a separate record and the product's
            // count is their sum, so confirming does not overwrite an earlier value.
            AppText(
                "Cada captura es un registro aparte; la suma es el conteo.",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
            )

            // The field shows the raw string from state and hands every change to onCantidad. The
            // caller parses the text and sets cantidadError, which both switches on the error
            // styling and supplies its message. The decimal keyboard is only a hint to the input
            // method and does not filter characters.
            AppTextField(
                value = state.cantidad,
                onValueChange = onCantidad,
                label = "Cantidad",
                placeholder = "—",
                enabled = !state.isSubmitting,
                isError = state.cantidadError != null,
                errorText = state.cantidadError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().focusRequester(foco),
            )

            // The branches are checked in order: loading wins over an error, an error wins over
            // the list, and the selector appears only when there are at least two presentations to
            // choose from.
            when {
                state.cargandoPresentaciones -> {
                    AppCircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = Dimens.progressStroke)
                }
                state.errorPresentaciones != null -> {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                        AppText(
                            state.errorPresentaciones,
                            style = ty.labelSmall,
                            color = cs.error,
                            modifier = Modifier.weight(1f),
                        )
                        // Retry is disabled during submission, so presentations are not reloaded
                        // while a capture is being sent.
                        AppTextButton(onClick = onReintentarPresentaciones, enabled = !state.isSubmitting) {
                            AppText("Reintentar")
                        }
                    }
                }
                // With presentations 1 and 2 and presentacionId = 2, the option for id 2 is marked
                // selected. The selection mark comes from presentacionId, while the field's
                // displayed text comes from presentacionSeleccionada and falls back to the plain
                // label when that is null.
                state.presentaciones.size > 1 -> {
                    CampoSelector(
                        label = "Presentación",
                        value = state.presentacionSeleccionada
                            ?.let { "${it.nombre} (${it.unidadAbrev})" }
                            ?: "Presentación",
                        icon = AppIcons.scale,
                        options = state.presentaciones.map { p ->
                            AppMenuOption(
                                label = "${p.nombre} (${p.unidadAbrev})",
                                onClick = { onPresentacion(p.id) },
                                selected = p.id == state.presentacionId,
                            )
                        },
                        enabled = !state.isSubmitting,
                    )
                }
                else -> {
                    // Con una sola presentación (o ninguna) se muestra como contexto, nada que elegir.
                    AppText(
                        state.presentacionSeleccionada?.nombre ?: "Unidad base",
                        style = ty.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                }
            }

            // The submission error, if any, shows just above the buttons; it is separate from the
            // field error and from the presentation-loading error.
            state.error?.let { AppText(it, style = ty.bodySmall, color = cs.error) }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls onCerrar directly and is disabled during submission, which matches
                // the dismissal rules above.
                AppTextButton(onClick = onCerrar, enabled = !state.isSubmitting) {
                    AppText("Cancelar")
                }
                // While submitting, the button is disabled and shows a spinner in place of its
                // label; together with the isSubmitting check in the Enter handler, this stops a
                // second confirm while one is in progress.
                AppButton(onClick = onConfirmar, enabled = !state.isSubmitting) {
                    if (state.isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = cs.onPrimary,
                            strokeWidth = Dimens.progressStroke,
                        )
                    } else {
                        AppText("Agregar")
                    }
                }
            }
        }
    }
}

/**
 * Confirms one of three destructive actions on a count item. The title, the body text and the
 * button label are each chosen by a when over state.accion, so adding an action to
 * AccionItemConteo means adding a branch to each of them. The error line, the dismissal rules and
 * the disabled buttons work as in the registration dialog.
 */
@Composable
fun ConfirmarAccionItemDialog(
    state: ConfirmarAccionItemState,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // For QUITAR the title depends on desdeProducto: opened from the product it reads as leaving
    // the count, otherwise as removing the product.
    val titulo = when (state.accion) {
        AccionItemConteo.QUITAR -> if (state.desdeProducto) "Quitar del conteo" else "Quitar producto"
        AccionItemConteo.RECONTAR -> "Recontar producto"
        AccionItemConteo.ELIMINAR_REGISTRO -> "Eliminar captura"
    }
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onCerrar() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(titulo, style = ty.titleLarge, color = cs.onSurface)
            // totalRegistros is interpolated as it is, so a count of 3 reads "3 captura(s)" and a
            // count of 0 reads "0 captura(s)".
            when (state.accion) {
                AccionItemConteo.QUITAR -> {
                    AppText(
                        if (state.desdeProducto) "Se descartan las ${state.totalRegistros} captura(s) de este producto y deja de formar parte del conteo. No se puede deshacer."
                        else "Se descartan sus registros y el producto se libera de inmediato. ¿Continuar?",
                        style = ty.bodyMedium,
                        color = cs.onSurfaceVariant,
                    )
                }
                AccionItemConteo.RECONTAR -> {
                    AppText(
                        "Se descartan sus ${state.totalRegistros} registro(s) y el producto vuelve a conteo. ¿Continuar?",
                        style = ty.bodyMedium,
                        color = cs.onSurfaceVariant,
                    )
                }
                AccionItemConteo.ELIMINAR_REGISTRO -> {
                    // Se muestra la ficha de la captura para confirmar que es la correcta.
                    AppText(
                        "Revisa que sea la captura correcta:",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                    // When registro is null the card is skipped and only the two surrounding texts
                    // are shown.
                    state.registro?.let { FichaRegistro(it) }
                    AppText(
                        "No se puede deshacer y se pierde su trazabilidad: quién la registró y cuándo. El total contado del producto se recalcula.",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
            state.error?.let { AppText(it, style = ty.bodySmall, color = cs.error) }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppTextButton(onClick = onCerrar, enabled = !state.isSubmitting) { AppText("Cancelar") }
                // The button is always styled as destructive because each of the three actions
                // discards counted data.
                AppButton(onClick = onConfirmar, enabled = !state.isSubmitting, destructive = true) {
                    // Presente continuo mientras procesa.
                    AppText(
                        when (state.accion) {
                            // Each label switches to its progressive form while submitting, so the
                            // disabled button still shows what is being done.
                            AccionItemConteo.QUITAR -> if (state.isSubmitting) "Quitando..." else "Quitar"
                            AccionItemConteo.RECONTAR -> if (state.isSubmitting) "Recontando..." else "Recontar"
                            AccionItemConteo.ELIMINAR_REGISTRO -> if (state.isSubmitting) "Eliminando..." else "Eliminar"
                        },
                    )
                }
            }
        }
    }
}

/**
 * Ficha de la captura que se va a eliminar: cantidad, bodega, fecha y quién la
 * registró.
 */
@Composable
private fun FichaRegistro(reg: ConteoRegistroResponse) {
    // The quantity line is built in one of two modes, chosen by whether presentacionNombre is set.
    val enPresentacion = reg.presentacionNombre != null
    // Given a presentation "Caja" with cantidadPresentacion 1, cantidadBase 24 and base unit
    // "und", the text comes out like "1 Caja = 24 und"; with no presentation it is "24 und". A
    // missing amount prints a dash and a missing unit name is left out. After the equals sign, a
    // missing base unit leaves a trailing space.
    val cantidad = buildString {
        append((if (enPresentacion) reg.cantidadPresentacion else reg.cantidadBase)?.textoCantidad() ?: "—")
        (reg.presentacionNombre ?: reg.unidadBaseAbreviatura)?.let { append(" ").append(it) }
        if (enPresentacion && reg.cantidadBase != null) {
            append(" = ${reg.cantidadBase.textoCantidad()} ${reg.unidadBaseAbreviatura ?: ""}")
        }
    }
    // DatoRegistro hides rows whose value is blank, so a null warehouse, date or registrant drops
    // that row. The quantity text always holds at least a dash, so its row always shows.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        DatoRegistro("Cantidad", cantidad)
        DatoRegistro("Bodega", reg.bodegaNombre ?: "")
        // formatFechaLarga receives the raw date string from the response, and nothing is
        // formatted when the date is null.
        DatoRegistro("Fecha", reg.fechaRegistro?.let { formatFechaLarga(it) } ?: "")
        DatoRegistro("Registró", reg.registradoPorNombre ?: "")
    }
}

/**
 * An early return on a blank value drops the whole row, label included. The fixed 72dp label width
 * lines up the values across rows.
 */
@Composable
private fun DatoRegistro(rotulo: String, valor: String) {
    if (valor.isBlank()) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(rotulo, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant, modifier = Modifier.width(72.dp))
        AppText(valor, style = AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
    }
}

// ── Previews ──────────────────────────────────────────
// Datos de ejemplo para las previews.

private val registroDialogo = RegistroConteoState(
    itemId = 101, productoId = 11, productoNombre = "Coca-Cola 600ml",
    cantidad = "24",
    presentaciones = listOf(
        ConteoPresentacionUi(1, "Unidad", "und", true),
        ConteoPresentacionUi(2, "Caja", "cj", false),
    ),
    presentacionId = 2,
)

/**
 * The sample capture is in a presentation with both amounts set, so the card shows the full
 * "presentation = base" form of the quantity.
 */
private val registroEjemplo = ConteoRegistroResponse(
    id = 3,
    productoId = 101,
    bodegaId = 1,
    bodegaNombre = "Tienda principal",
    presentacionId = 2,
    presentacionNombre = "Caja",
    unidadBaseAbreviatura = "und",
    cantidadPresentacion = Decimal("1"),
    cantidadBase = Decimal("24"),
    registradoPorNombre = "Lucía Romero",
    fechaRegistro = "2026-11-05T09:02:00",
)

/**
 * Shows two presentations with the second one selected, which exercises the presentation selector
 * branch.
 */
@Preview(name = "Registro de cantidad", widthDp = 560, heightDp = 520)
@Composable
private fun ConteoRegistroDialogPreview() {
    TiendaAppSaaSTheme {
        ConteoRegistroDialog(
            state = registroDialogo,
            onCantidad = {}, onPresentacion = {}, onReintentarPresentaciones = {}, onConfirmar = {}, onCerrar = {},
        )
    }
}

/**
 * Dark theme with an empty quantity and a submission error, so the error line appears under the
 * selector while the field itself shows no error.
 */
@Preview(name = "Registro con error oscuro", widthDp = 560, heightDp = 520)
@Composable
private fun ConteoRegistroDialogOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ConteoRegistroDialog(
            state = RegistroConteoState(
                itemId = 101, productoId = 12, productoNombre = "Cerveza Pilsen 330ml",
                cantidad = "",
                presentaciones = listOf(
                    ConteoPresentacionUi(3, "Unidad", "und", true),
                    ConteoPresentacionUi(4, "Six-pack", "sx", false),
                ),
                presentacionId = 3,
                error = "No se pudo conectar con el servidor.",
            ),
            onCantidad = {}, onPresentacion = {}, onReintentarPresentaciones = {}, onConfirmar = {}, onCerrar = {},
        )
    }
}

/**
 * The card is fed from registroEjemplo, so every row of the capture card is filled.
 */
@Preview(name = "Eliminar captura", widthDp = 560, heightDp = 520)
@Composable
private fun ConfirmarEliminarPreview() {
    TiendaAppSaaSTheme {
        ConfirmarAccionItemDialog(
            state = ConfirmarAccionItemState(
                accion = AccionItemConteo.ELIMINAR_REGISTRO,
                itemId = 1, productoNombre = "Coca-Cola 600ml",
                registro = registroEjemplo,
            ),
            onConfirmar = {}, onCerrar = {},
        )
    }
}

/**
 * QUITAR from the product with three records, which exercises the desdeProducto wording and the
 * count in the body text.
 */
@Preview(name = "Quitar producto oscuro", widthDp = 560, heightDp = 400)
@Composable
private fun ConfirmarQuitarOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ConfirmarAccionItemDialog(
            state = ConfirmarAccionItemState(accion = AccionItemConteo.QUITAR, itemId = 1, productoNombre = "Cerveza Pilsen 330ml", desdeProducto = true, totalRegistros = 3),
            onConfirmar = {}, onCerrar = {},
        )
    }
}
